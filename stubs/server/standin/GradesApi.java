/*
 * Part of the stand-in backend (see StandInServer): the academic office as the grades screens and the old office
 * screens reach it, answered from data/grades.tsv (grades per student and term), data/credits.tsv (credits required
 * per course type), data/office_timetable.tsv (courses per term, class, teacher and room; its terms moved so that the
 * newest is today's term of data/terms.tsv) and data/students.tsv.
 * - api.campusapp.example/jwc/score and jwc/credits: grades with term, year and overall credits and GPA (the terms
 *   moved by whole years so that a student's newest grades are of today's term or one before it); credits per type,
 *   ranks in class and major.
 * - The office's own site, which the old screens read with Apache's client: the SSO login (one session, the last
 *   login's, until logout.do), the grades page and lscjList.do (HTML rows), the timetable page and grkbList.do (an HTML
 *   table whose cells are named t{row}{day}).
 * - The helper server's pages (jwc-assist.example, course-api.example and the duapp hosts): score.jsp, mycourse.jsp,
 *   bjkb.jsp (class), classroom.jsp (room), teacher.jsp, and userEnterServlet, which records each visit in VISITS.
 * Credentials come plain or DES-encrypted as hex, the form in which the app stores and sends them.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GradesApi {
    /** The visits userEnterServlet recorded, one query string each. */
    @SuppressWarnings("unchecked")   // kept in the system properties, so the tests of every sandbox see the serving copy's
    public static final List<String> VISITS = (List<String>) System.getProperties()
            .computeIfAbsent("standin.visits", key -> new CopyOnWriteArrayList<String>());
    /** The keys the app encrypts the office credentials with (old screens, teacher search). */
    private static final String[] KEYS = {null, "DES_KEY_PLACEHOLDER", "YOUR_DES_KEY"};
    /** The student logged in at the office's SSO, or null. */
    private static volatile String session;

    private GradesApi() {
    }

    static void register() {
        StandInServer.route(AccountApi.HOST + "/jwc/score", GradesApi::score);
        StandInServer.route(AccountApi.HOST + "/jwc/credits", GradesApi::credits);
        StandInServer.route("sso.jwc.university.example/Certification/login.do", GradesApi::ssoLogin);
        StandInServer.route("sso.jwc.whut.edu.cn/logout.do", request -> {
            session = null;
            return html("<html>已注销</html>");
        });
        StandInServer.route("203.0.113.10/Score", request -> html(session == null ? "<html>请登录</html>"
                : "<html><form action=\"lscjList.do\" method=\"post\"></form></html>"));
        StandInServer.route("203.0.113.10/Score/lscjList.do", GradesApi::scoreRows);
        StandInServer.route("203.0.113.180/Course/", request -> html(session == null ? "<html>请登录</html>" : "<html>个人课表</html>"));
        StandInServer.route("203.0.113.180/Course/grkbList.do", GradesApi::courseTable);
        for (String host : new String[]{"jwc-assist.example", "course-api.example"}) {
            StandInServer.route(host + "/score.jsp", GradesApi::oldScores);
            StandInServer.route(host + "/mycourse.jsp", GradesApi::myCourse);
            StandInServer.route(host + "/bjkb.jsp", GradesApi::classCourse);
            StandInServer.route(host + "/teacher.jsp", GradesApi::teacher);
            StandInServer.route(host + "/userEnterServlet", request -> {
                VISITS.add(request.param("type") + ":" + request.param("param1"));
                return html("ok");
            });
        }
        for (String host : new String[]{"app.example", "app.newsapp.example"}) {
            StandInServer.route(host + "/duapp/classroom.jsp", GradesApi::classroom);
        }
    }

    private static StandInServer.Reply html(String text) {
        return StandInServer.Reply.bytes("text/html; charset=utf-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The student whose number and password these are, plain or encrypted with one of the app's keys; or null. */
    private static Map<String, String> login(String sno, String pwd) throws IOException {
        for (String key : KEYS) {
            Map<String, String> student = AccountApi.student("sno", plain(sno, key));
            if (student != null && student.get("pwd").equals(plain(pwd, key))) {
                return student;
            }
        }
        return null;
    }

    /** The plain text of hex under key; hex itself without a key or when it is not that. */
    private static String plain(String hex, String key) {
        String plain = key == null ? null : StandInServer.decrypt(hex, key);
        return plain == null ? hex : plain;
    }

    private static List<Map<String, String>> grades(String sno) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("grades.tsv")) {
            if (row.get("sno").equals(sno)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Credits and credit-weighted GPA per group key: {credits, gpa}. */
    private static Map<String, double[]> totals(List<Map<String, String>> rows, java.util.function.Function<String, String> group) {
        Map<String, double[]> sums = new TreeMap<String, double[]>();
        for (Map<String, String> row : rows) {
            double credit = Double.parseDouble(row.get("credit"));
            double[] sum = sums.computeIfAbsent(group.apply(row.get("term")), k -> new double[2]);
            sum[0] += credit;
            sum[1] += credit * Double.parseDouble(row.get("point"));
        }
        for (double[] sum : sums.values()) {
            sum[1] = sum[0] == 0 ? 0 : Math.round(sum[1] / sum[0] * 1000) / 1000.0;
        }
        return sums;
    }

    private static String year(String term) {
        return term.substring(0, term.lastIndexOf('-'));
    }

    /** jwc/score: the grades newest term first, with credits and GPA per year, per term and overall. */
    private static StandInServer.Reply score(StandInServer.Request request) throws IOException {
        if (request.param("sno").isEmpty() || request.param("pwd").isEmpty()) {
            return StandInServer.ok("{\"type\":false,\"msg\":\"SNO_OR_PWD_EMPTY\"}");
        }
        Map<String, String> student = AccountApi.student("sno", request.param("sno"));
        if (student == null || !student.get("pwd").equals(request.param("pwd"))) {
            return StandInServer.ok("{\"type\":false,\"msg\":\"SNO_OR_PWD_WRONG\"}");
        }
        List<Map<String, String>> rows = grades(student.get("sno"));
        String newest = "";
        for (Map<String, String> row : rows) {
            newest = row.get("term").compareTo(newest) > 0 ? row.get("term") : newest;
        }
        Map<String, String> current = HomeApi.currentTerm();
        int shift = current == null || newest.isEmpty() ? 0 : Math.floorDiv(termIndex(current.get("term")) - termIndex(newest), 2);
        for (Map<String, String> row : rows) {   // whole years moved: the newest grades are of today's term or the one before
            int year = Integer.parseInt(row.get("term").substring(0, 4)) + shift;
            row.put("term", year + "-" + (year + 1) + row.get("term").substring(9));
        }
        Collections.sort(rows, (a, b) -> b.get("term").compareTo(a.get("term")));
        StringBuilder grade = new StringBuilder();
        for (Map<String, String> row : rows) {
            grade.append(grade.length() == 0 ? "" : ",").append("{\"key\":").append(StandInServer.quote(row.get("sno") + row.get("code")));
            for (String column : new String[]{"term", "code", "name", "type", "credit", "score", "point"}) {
                grade.append(',').append(StandInServer.quote(column)).append(':').append(StandInServer.quote(row.get(column)));
            }
            grade.append('}');
        }
        Map<String, double[]> all = totals(rows, term -> "entire");
        all.putAll(totals(rows, term -> term.replace("-", "")));
        all.putAll(totals(rows, term -> year(term).replace("-", "")));
        StringBuilder score = new StringBuilder();
        StringBuilder gpa = new StringBuilder();
        for (Map.Entry<String, double[]> entry : all.entrySet()) {
            score.append(score.length() == 0 ? "" : ",").append(StandInServer.quote(entry.getKey())).append(':').append(entry.getValue()[0]);
            gpa.append(gpa.length() == 0 ? "" : ",").append(StandInServer.quote(entry.getKey())).append(':').append(entry.getValue()[1]);
        }
        return StandInServer.ok("{\"type\":true,\"grade\":[" + grade + "],\"score\":{" + score + "},\"gpa\":{" + gpa + "}}");
    }

    /** jwc/credits: credits passed per course type against the required ones, and ranks by overall GPA. */
    private static StandInServer.Reply credits(StandInServer.Request request) throws IOException {
        Map<String, String> student = AccountApi.student("sno", request.param("sno"));
        if (student == null || !student.get("pwd").equals(request.param("pwd"))) {
            return StandInServer.Reply.json("{\"status\":403,\"msg\":\"学号或密码错误\"}");
        }
        List<Map<String, String>> rows = grades(student.get("sno"));
        StringBuilder items = new StringBuilder();
        for (Map<String, String> type : StandInServer.table("credits.tsv")) {
            double passed = 0;
            for (Map<String, String> row : rows) {
                if (row.get("type").equals(type.get("type")) && Double.parseDouble(row.get("score")) >= 60) {
                    passed += Double.parseDouble(row.get("credit"));
                }
            }
            items.append(items.length() == 0 ? "" : ",").append("{\"name\":").append(StandInServer.quote(type.get("type")))
                    .append(",\"current\":").append(passed).append(",\"total\":").append(type.get("total")).append('}');
        }
        Map<String, double[]> years = totals(rows, GradesApi::year);
        String lastYear = years.isEmpty() ? "" : ((TreeMap<String, double[]>) years).lastKey();
        String rank = "{\"class\":" + StandInServer.quote(rank(student, "class")) + ",\"major\":"
                + StandInServer.quote(rank(student, "major")) + ",\"year\":"
                + StandInServer.quote(lastYear.isEmpty() ? "" : String.format("%.3f", years.get(lastYear)[1]))
                + ",\"entry\":" + StandInServer.quote(String.format("%.3f", overall(student.get("sno")))) + "}";
        return StandInServer.ok("{\"rank\":" + rank + ",\"credits\":[" + items + "]}");
    }

    private static double overall(String sno) throws IOException {
        double[] sum = totals(grades(sno), term -> "").get("");
        return sum == null ? 0 : sum[1];
    }

    /** "place/count" among the students sharing the column's value, by overall GPA. */
    private static String rank(Map<String, String> student, String column) throws IOException {
        double own = overall(student.get("sno"));
        int place = 1;
        int count = 0;
        for (Map<String, String> other : StandInServer.table("students.tsv")) {
            if (other.get(column).equals(student.get(column))) {
                count++;
                place += overall(other.get("sno")) > own ? 1 : 0;
            }
        }
        return place + "/" + count;
    }

    private static StandInServer.Reply ssoLogin(StandInServer.Request request) throws IOException {
        Map<String, String> student = login(request.param("userName"), request.param("password"));
        if (student == null) {
            return html("<html>用户名或密码错误</html>");
        }
        session = student.get("sno");
        return html("<html>" + student.get("name") + "，欢迎。<a href=\"logout.do\">确定注销用户</a></html>");
    }

    /** The old grades page's rows for the student xh, while that student is logged in. */
    private static StandInServer.Reply scoreRows(StandInServer.Request request) throws IOException {
        StringBuilder table = new StringBuilder("<table>");
        if (request.param("xh").equals(session)) {
            for (Map<String, String> row : grades(session)) {
                String[] cells = {row.get("term"), row.get("code"), row.get("name"), row.get("type"), row.get("credit"),
                        row.get("score"), "是", "正常", "", "", row.get("point")};
                table.append("<tr target=\"sid\">");
                for (String cell : cells) {
                    table.append("<td>").append(cell).append("</td>");
                }
                table.append("</tr>");
            }
        }
        return html(table.append("</table>").toString());
    }

    /** The courses of one owner (class, teacher or room) in a term; the newest term it has when term is empty. */
    private static List<Map<String, String>> courses(String column, String value, String term) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String newest = "";
        List<Map<String, String>> table = StandInServer.table("office_timetable.tsv");
        int last = 0;
        for (Map<String, String> row : table) {
            last = Math.max(last, termIndex(row.get("term")));
        }
        Map<String, String> current = HomeApi.currentTerm();
        for (Map<String, String> row : table) {   // the terms moved so that the newest is today's
            int index = termIndex(row.get("term")) + (current == null ? 0 : termIndex(current.get("term")) - last);
            row.put("term", index / 2 + "-" + (index / 2 + 1) + "-" + (index % 2 + 1));
            if (row.get(column).equals(value)) {
                rows.add(row);
                newest = row.get("term").compareTo(newest) > 0 ? row.get("term") : newest;
            }
        }
        String chosen = term.isEmpty() ? newest : term;
        rows.removeIf(row -> !row.get("term").equals(chosen));
        return rows;
    }

    /** Terms counted from year 0: two a school year. */
    private static int termIndex(String term) {
        return Integer.parseInt(term.substring(0, 4)) * 2 + Integer.parseInt(term.substring(10)) - 1;
    }

    /** The logged-in student's class timetable as the office's page draws it. */
    private static StandInServer.Reply courseTable(StandInServer.Request request) throws IOException {
        Map<String, String> student = session == null ? null : AccountApi.student("sno", session);
        if (student == null) {
            return html("<html>请登录</html>");
        }
        Map<String, String> cells = new LinkedHashMap<String, String>();
        for (Map<String, String> row : courses("class", student.get("class"), "")) {
            cells.put("t" + (Integer.parseInt(row.get("slot")) - 1) * 2 + row.get("day"),
                    row.get("name") + "(第" + row.get("weeks") + "周," + row.get("room") + ")");
        }
        StringBuilder table = new StringBuilder("<table>");
        for (int slot = 0; slot < 10; slot += 2) {
            table.append("<tr>");
            for (int day = 1; day <= 7; day++) {
                String id = "t" + slot + day;
                table.append("<td id=\"").append(id).append("\">").append(cells.containsKey(id) ? cells.get(id) : "").append("</td>");
            }
            table.append("</tr>");
        }
        return html(table.append("</table>").toString());
    }

    /** Seven day objects, each with slots c1..c5: {} or {cname1, cdetail1}. */
    private static String week(List<Map<String, String>> rows, String... detail) {
        StringBuilder week = new StringBuilder("[");
        for (int day = 1; day <= 7; day++) {
            week.append(day == 1 ? "{" : ",{");
            for (int slot = 1; slot <= 5; slot++) {
                week.append(slot == 1 ? "" : ",").append("\"c").append(slot).append("\":{");
                for (Map<String, String> row : rows) {
                    if (row.get("day").equals("" + day) && row.get("slot").equals("" + slot)) {
                        StringBuilder text = new StringBuilder("第" + row.get("weeks") + "周");
                        for (String column : detail) {
                            text.append(',').append(row.get(column));
                        }
                        week.append("\"cname1\":").append(StandInServer.quote(row.get("name"))).append(",\"cdetail1\":")
                                .append(StandInServer.quote(text.toString()));
                        break;
                    }
                }
                week.append('}');
            }
            week.append('}');
        }
        return week.append(']').toString();
    }

    private static StandInServer.Reply myCourse(StandInServer.Request request) throws IOException {
        Map<String, String> student = login(request.param("username"), request.param("password"));
        return html(student == null ? "wrong name or password!" : week(courses("class", student.get("class"), ""), "room", "teacher"));
    }

    private static StandInServer.Reply classCourse(StandInServer.Request request) throws IOException {
        if (login(request.param("username"), request.param("password")) == null) {
            return html("wrong name or password!");
        }
        List<Map<String, String>> rows = courses("class", request.param("bjmc"), request.param("xnxq"));
        return html(rows.isEmpty() ? "没有该班级" : "{\"Details\":{\"课表\":" + week(rows, "room", "teacher") + "}}");
    }

    private static StandInServer.Reply classroom(StandInServer.Request request) throws IOException {
        if (login(request.param("username"), request.param("password")) == null) {
            return html("wrong name or password!");
        }
        return html("{\"Details\":{\"课表\":" + week(courses("room", request.param("classroom"), ""), "class", "teacher") + "}}");
    }

    /** Every teacher of that name (one per academy) with the term's timetable; 没有该老师 when there is none. */
    private static StandInServer.Reply teacher(StandInServer.Request request) throws IOException {
        if (login(request.param("username"), request.param("password")) == null) {
            return html("wrong name or password!");
        }
        Map<String, List<Map<String, String>>> byAcademy = new LinkedHashMap<String, List<Map<String, String>>>();
        for (Map<String, String> row : courses("teacher", request.param("t"), request.param("xnxq"))) {
            byAcademy.computeIfAbsent(row.get("academy"), k -> new ArrayList<Map<String, String>>()).add(row);
        }
        StringBuilder list = new StringBuilder();
        for (List<Map<String, String>> rows : byAcademy.values()) {
            Map<String, String> first = rows.get(0);
            list.append(list.length() == 0 ? "[" : ",").append("{\"Info\":[")
                    .append(StandInServer.quote(first.get("term") + "学期")).append(',').append(StandInServer.quote(first.get("teacher")))
                    .append(',').append(StandInServer.quote(first.get("academy"))).append(',').append(StandInServer.quote(first.get("title")))
                    .append("],\"Details\":{\"课表\":").append(week(rows, "room", "class")).append("}}");
        }
        return html(list.length() == 0 ? "没有该老师" : list + "]");
    }

    /** The old grades in the shape the old screen reads: eight terms from entry, each with its totals last. */
    private static StandInServer.Reply oldScores(StandInServer.Request request) throws IOException {
        Map<String, String> student = login(request.param("username"), request.param("password"));
        if (student == null) {
            return html("wrong name or password!");
        }
        List<Map<String, String>> rows = grades(student.get("sno"));
        Map<String, double[]> terms = totals(rows, term -> term);
        Map<String, double[]> years = totals(rows, GradesApi::year);
        double[] all = totals(rows, term -> "").get("");
        StringBuilder json = new StringBuilder("[");
        int entry = Integer.parseInt(student.get("grade"));
        for (int i = 0; i < 8; i++) {
            String year = (entry + i / 2) + "-" + (entry + i / 2 + 1);
            String term = year + "-" + (i % 2 + 1);
            json.append(i == 0 ? "[" : ",[");
            for (Map<String, String> row : rows) {
                if (row.get("term").equals(term)) {
                    json.append("{\"学年学期\":").append(StandInServer.quote(term)).append(",\"课程名称\":").append(StandInServer.quote(row.get("name")))
                            .append(",\"课程性质\":").append(StandInServer.quote(row.get("type"))).append(",\"学分\":").append(StandInServer.quote(row.get("credit")))
                            .append(",\"成绩\":").append(StandInServer.quote(row.get("score"))).append(",\"学分绩点\":").append(StandInServer.quote(row.get("point")))
                            .append(",\"是否重修\":\"\",\"成绩类型\":\"\",\"考试状态\":\"\"},");
                }
            }
            double[] t = terms.containsKey(term) ? terms.get(term) : new double[2];
            double[] y = years.containsKey(year) ? years.get(year) : new double[2];
            json.append("{\"xqxf\":").append(t[0]).append(",\"xqjd\":\"").append(String.format("%.3f", t[1]))
                    .append("\",\"xnxf\":").append(y[0]).append(",\"xnjd\":\"").append(String.format("%.3f", y[1]))
                    .append("\",\"zxf\":").append(all == null ? 0 : all[0]).append(",\"zjd\":\"")
                    .append(String.format("%.3f", all == null ? 0 : all[1])).append("\"}]");
        }
        return html(json.append(']').toString());
    }
}
