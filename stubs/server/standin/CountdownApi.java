/*
 * Part of the stand-in backend (see StandInServer): the countdown endpoints of api.campusapp.example that
 * com.torberia.countdown.util.CountdownApi calls. Each student's events start from data/countdown_events.tsv (times
 * counted from today) and are then kept in memory: countdown/list, add (new when id is empty, else edit), delete,
 * set_top, set_reminder. Exams come from data/countdown_exams.tsv, owned by a student number or an English class:
 * countdown/exams (the student's, "selected" once imported), english_selected (imported English exams),
 * english_exams (one class's), submit_exams (imports the chosen ones as read-only events). Every call checks sno + pwd.
 */
package standin;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class CountdownApi {
    private static final String HOST = AccountApi.HOST;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] FIELDS = {"id", "name", "place", "remark", "time", "create_time"};
    /** Student number -> events; each event also holds reminder, top and exam (the exam id it came from, or ""). */
    private static final Map<String, List<Map<String, String>>> EVENTS = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    private CountdownApi() {
    }

    interface Action {
        String handle(StandInServer.Request request, List<Map<String, String>> events) throws IOException;
    }

    static void register() {
        route("list", (request, events) -> array(events));
        route("add", CountdownApi::add);
        route("delete", (request, events) -> events.remove(find(events, request.param("id"))) ? "null" : null);
        route("set_top", (request, events) -> set(find(events, request.param("id")), "top", request.param("top")));
        route("set_reminder", (request, events) -> set(find(events, request.param("id")), "reminder", request.param("reminder")));
        route("exams", CountdownApi::exams);
        route("english_selected", (request, events) -> array(englishEvents(events)));
        route("english_exams", (request, events) -> exams(examsOf(request.param("class")), events));
        route("submit_exams", CountdownApi::submitExams);
    }

    /** Checks the student, runs the action on their events; an action's null means the event named is not there. */
    private static void route(String action, Action handler) {
        StandInServer.route(HOST + "/countdown/" + action, request -> {
            Map<String, String> student = AccountApi.student("sno", request.param("sno"));
            if (student == null || !student.get("pwd").equals(request.param("pwd"))) {
                return failure(401, "学号或密码错误");
            }
            List<Map<String, String>> events = eventsOf(student.get("sno"));
            synchronized (events) {
                String data = handler.handle(request, events);
                return data == null ? failure(404, "日程不存在") : data.startsWith("!") ? failure(400, data.substring(1))
                        : StandInServer.ok(data);
            }
        });
    }

    private static StandInServer.Reply failure(int status, String msg) {
        return StandInServer.Reply.json("{\"status\":" + status + ",\"msg\":" + StandInServer.quote(msg) + "}");
    }

    private static List<Map<String, String>> eventsOf(String sno) throws IOException {
        List<Map<String, String>> events = EVENTS.get(sno);
        if (events == null) {
            events = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : StandInServer.table("countdown_events.tsv")) {
                if (row.get("sno").equals(sno)) {
                    row.put("time", at(row.get("in_days"), row.get("at")));
                    row.put("create_time", LocalDate.now().minusDays(Long.parseLong(row.get("created_days_ago")))
                            .atStartOfDay().format(TIME));
                    events.add(row);
                }
            }
            EVENTS.putIfAbsent(sno, events);
        }
        return EVENTS.get(sno);
    }

    private static String at(String inDays, String time) {
        return LocalDate.now().plusDays(Long.parseLong(inDays)) + " " + time + ":00";
    }

    private static Map<String, String> find(List<Map<String, String>> events, String id) {
        for (Map<String, String> event : events) {
            if (event.get("id").equals(id)) {
                return event;
            }
        }
        return null;
    }

    private static String set(Map<String, String> event, String key, String value) {
        if (event == null) {
            return null;
        }
        event.put(key, String.valueOf(Integer.parseInt(value)));
        return "null";
    }

    /** A new event (empty id) or an edit of one; the name may not be empty and the time must parse. */
    private static String add(StandInServer.Request request, List<Map<String, String>> events) {
        String name = request.param("name").trim();
        if (name.isEmpty()) {
            return "!标题不能为空";
        }
        try {
            LocalDateTime.parse(request.param("time"), TIME);
        } catch (DateTimeParseException e) {
            return "!时间格式错误";
        }
        Map<String, String> event;
        if (request.param("id").isEmpty()) {
            event = new LinkedHashMap<String, String>();
            event.put("id", String.valueOf(NEXT_ID.getAndIncrement()));
            event.put("create_time", LocalDateTime.now().withNano(0).format(TIME));
            event.put("top", "0");
            event.put("exam", "");
            events.add(event);
        } else {
            event = find(events, request.param("id"));
            if (event == null) {
                return null;
            }
        }
        for (String key : new String[]{"name", "place", "remark", "time"}) {
            event.put(key, request.param(key).trim());
        }
        event.put("reminder", String.valueOf(Integer.parseInt(request.param("reminder"))));
        return json(event);
    }

    /** Pinned first, then by time. */
    private static String array(List<Map<String, String>> events) {
        List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(events);
        sorted.sort((a, b) -> a.get("top").equals(b.get("top")) ? a.get("time").compareTo(b.get("time"))
                : b.get("top").compareTo(a.get("top")));
        List<String> items = new ArrayList<String>();
        for (Map<String, String> event : sorted) {
            items.add(json(event));
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String json(Map<String, String> event) {
        StringBuilder json = new StringBuilder("{");
        for (String key : FIELDS) {
            json.append(StandInServer.quote(key)).append(':').append(StandInServer.quote(event.get(key))).append(',');
        }
        return json.append("\"reminder\":").append(event.get("reminder")).append(",\"top\":").append(event.get("top"))
                .append(",\"exam\":").append(event.get("exam").isEmpty() ? 0 : 1).append('}').toString();
    }

    private static List<Map<String, String>> examsOf(String owner) throws IOException {
        List<Map<String, String>> exams = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("countdown_exams.tsv")) {
            if (row.get("owner").equalsIgnoreCase(owner)) {
                row.put("time", at(row.get("in_days"), row.get("at")));
                exams.add(row);
            }
        }
        return exams;
    }

    private static String exams(StandInServer.Request request, List<Map<String, String>> events) throws IOException {
        return exams(examsOf(request.param("sno")), events);
    }

    private static String exams(List<Map<String, String>> exams, List<Map<String, String>> events) {
        List<String> items = new ArrayList<String>();
        for (Map<String, String> exam : exams) {
            items.add("{\"id\":" + StandInServer.quote(exam.get("id")) + ",\"name\":" + StandInServer.quote(exam.get("name"))
                    + ",\"time\":" + StandInServer.quote(exam.get("time")) + ",\"place\":" + StandInServer.quote(exam.get("place"))
                    + ",\"selected\":" + (imported(events, exam.get("id")) ? 1 : 0) + "}");
        }
        return "[" + String.join(",", items) + "]";
    }

    private static boolean imported(List<Map<String, String>> events, String examId) {
        for (Map<String, String> event : events) {
            if (event.get("exam").equals(examId)) {
                return true;
            }
        }
        return false;
    }

    /** The events imported from an English class's exams (owners that are no student number). */
    private static List<Map<String, String>> englishEvents(List<Map<String, String>> events) throws IOException {
        List<Map<String, String>> english = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("countdown_exams.tsv")) {
            if (AccountApi.student("sno", row.get("owner")) == null) {
                for (Map<String, String> event : events) {
                    if (event.get("exam").equals(row.get("id"))) {
                        english.add(event);
                    }
                }
            }
        }
        return english;
    }

    /** Imports the chosen exams (the student's own or any English class's) not yet imported as events. */
    private static String submitExams(StandInServer.Request request, List<Map<String, String>> events) throws IOException {
        List<String> ids = Arrays.asList(request.param("ids").split(","));
        for (Map<String, String> exam : StandInServer.table("countdown_exams.tsv")) {
            boolean own = exam.get("owner").equals(request.param("sno"))
                    || AccountApi.student("sno", exam.get("owner")) == null;
            if (own && ids.contains(exam.get("id")) && !imported(events, exam.get("id"))) {
                Map<String, String> event = new LinkedHashMap<String, String>();
                event.put("id", String.valueOf(NEXT_ID.getAndIncrement()));
                event.put("name", exam.get("name") + "考试");
                event.put("place", exam.get("place"));
                event.put("remark", "");
                event.put("time", at(exam.get("in_days"), exam.get("at")));
                event.put("create_time", LocalDateTime.now().withNano(0).format(TIME));
                event.put("reminder", "0");
                event.put("top", "0");
                event.put("exam", exam.get("id"));
                events.add(event);
            }
        }
        return "null";
    }
}
