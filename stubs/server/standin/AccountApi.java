/*
 * Part of the stand-in backend (see StandInServer): the account endpoints of api.campusapp.example, answered from
 * data/students.tsv. Academic-office login (member/login), campus-card login (user/login), library login
 * (member/lib_login), in the reply shapes mainlogin.JwcLoginTask, CardLoginTask and LibLoginTask parse.
 */
package standin;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountApi {
    static final String HOST = "api.campusapp.example";
    /** Library tokens handed out by member/lib_login, token -> card number. */
    static final Map<String, String> LIB_TOKENS = new ConcurrentHashMap<String, String>();

    private static final String[] USER_INFO = {"sno", "cardno", "name", "nickName", "academy", "type", "grade", "major",
            "class", "email", "phoneNum"};

    private AccountApi() {
    }

    static void register() {
        StandInServer.route(HOST + "/member/login", AccountApi::jwcLogin);
        StandInServer.route(HOST + "/user/login", AccountApi::cardLogin);
        StandInServer.route(HOST + "/member/lib_login", AccountApi::libLogin);
    }

    /** The student whose column key holds value, or null. */
    static Map<String, String> student(String key, String value) throws IOException {
        for (Map<String, String> row : StandInServer.table("students.tsv")) {
            if (!value.isEmpty() && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    /** The student whose column key holds id and whose column pwdColumn holds pwd, or null. */
    static Map<String, String> check(String key, String id, String pwdColumn, String pwd) throws IOException {
        Map<String, String> student = student(key, id);
        return student == null || !student.get(pwdColumn).equals(pwd) ? null : student;
    }

    static String userInfo(Map<String, String> student) {
        return userInfo(student, "");
    }

    /** The student's record; with a prefix such as "X_" each key is upper-cased behind it. */
    static String userInfo(Map<String, String> student, String prefix) {
        StringBuilder json = new StringBuilder("{");
        for (String key : USER_INFO) {
            json.append(StandInServer.quote(prefix.isEmpty() ? key : prefix + key.toUpperCase())).append(':')
                    .append(StandInServer.quote(student.get(key))).append(',');
        }
        return json.append(StandInServer.quote(prefix.isEmpty() ? "gender" : prefix + "GENDER")).append(':')
                .append(Integer.parseInt(student.get("gender"))).append('}').toString();
    }

    private static StandInServer.Reply jwcLogin(StandInServer.Request request) throws IOException {
        String sno = request.param("sno");
        String pwd = request.param("pwd");
        if (sno.isEmpty() || pwd.isEmpty()) {
            return StandInServer.ok(StandInServer.failure("SNO_OR_PWD_EMPTY"));
        }
        Map<String, String> student = check("sno", sno, "pwd", pwd);
        if (student == null) {
            return StandInServer.ok(StandInServer.failure("SNO_OR_PWD_WRONG"));
        }
        return StandInServer.ok("{\"type\":true,\"user_info\":" + userInfo(student) + "}");
    }

    private static StandInServer.Reply cardLogin(StandInServer.Request request) throws IOException {
        Map<String, String> student = check("cardno", request.param("cardno"), "card_pwd", request.param("pwd"));
        if (student == null) {
            return StandInServer.ok(StandInServer.failure("CARDNO_OR_PWD_WRONG"));
        }
        return StandInServer.ok("{\"type\":true,\"user_info\":" + userInfo(student) + "}");
    }

    private static StandInServer.Reply libLogin(StandInServer.Request request) throws IOException {
        Map<String, String> student = student("cardno", request.param("cardno"));
        if (student == null) {
            return StandInServer.ok(StandInServer.failure("CARDNO_WRONG"));
        }
        if (!student.get("lib_pwd").equals(request.param("pwd"))) {
            return StandInServer.ok(StandInServer.failure("PWD_WRONG"));
        }
        String token = UUID.randomUUID().toString();
        LIB_TOKENS.put(token, student.get("cardno"));
        return StandInServer.ok("{\"type\":true,\"token\":" + StandInServer.quote(token) + "}");
    }
}
