/*
 * Part of the stand-in backend (see StandInServer): the endpoints of the drawer's and the app center's extra apps.
 * The update record (member/get_update on api.campusapp.example and update.example: the newest release of a platform,
 * data/releases.tsv, with the MD5 of its file), the APK files themselves (static.updates.example/app/<package>/<file>,
 * data/apk), the app center's list (appcenter/get_apps, data/apps.tsv), a student's courses for "my courses"
 * (course/info, data/mycourses.tsv), the message box of push.campus.example (fetch, mark read, delete; data/messages.tsv,
 * read and deleted messages kept in memory) and the plugin records (api.example/member/get_detail, data/plugins.tsv).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ExtraAppsApi {
    private static final String APK_HOST = "static.updates.example/app/";
    /** Message ids read, and deleted, through the message box. */
    private static final Set<String> READ = ConcurrentHashMap.newKeySet();
    private static final Set<String> DELETED = ConcurrentHashMap.newKeySet();
    private static final Pattern ID_LIST = Pattern.compile("\"msgIdList\"\\s*:\\s*\\[([\\d,\\s]*)]");

    private ExtraAppsApi() {
    }

    static void register() throws IOException {
        for (String host : new String[]{AccountApi.HOST, "update.example"}) {
            StandInServer.route(host + "/member/get_update", ExtraAppsApi::update);
        }
        for (String table : new String[]{"releases.tsv", "plugins.tsv"}) {
            for (Map<String, String> row : StandInServer.table(table)) {
                StandInServer.route(APK_HOST + row.get("package") + "/" + row.get("file"), request -> apk(row.get("file")));
            }
        }
        StandInServer.route(AccountApi.HOST + "/appcenter/get_apps", ExtraAppsApi::apps);
        StandInServer.route(AccountApi.HOST + "/course/info", ExtraAppsApi::courses);
        StandInServer.route("push.campus.example/portal/message-box.php", ExtraAppsApi::messageBox);
        StandInServer.route("api.example/member/get_detail", ExtraAppsApi::plugin);
    }

    private static File apkFile(String name) {
        return new File(StandInServer.DATA, "apk/" + name);
    }

    private static StandInServer.Reply apk(String name) throws IOException {
        return StandInServer.Reply.bytes("application/vnd.android.package-archive", Files.readAllBytes(apkFile(name).toPath()));
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String apkLink(Map<String, String> row) {
        return "https://" + APK_HOST + row.get("package") + "/" + row.get("file");
    }

    /** The newest release (highest version code) of the platform asked for (android when none): {"android":{...}}. */
    private static StandInServer.Reply update(StandInServer.Request request) throws IOException {
        String platform = request.param("platform").isEmpty() ? "android" : request.param("platform");
        Map<String, String> newest = newestRelease(platform);
        if (newest == null) {
            return StandInServer.Reply.json("{\"status\":404,\"msg\":\"NO_RELEASE\"}");
        }
        return StandInServer.Reply.json("{" + StandInServer.quote(platform) + ":{\"version_code\":"
                + Integer.parseInt(newest.get("version_code"))
                + ",\"version_name\":" + StandInServer.quote(newest.get("version_name"))
                + ",\"link\":" + StandInServer.quote(apkLink(newest))
                + ",\"md5\":\"" + md5(apkFile(newest.get("file"))) + "\"}}");
    }

    /** The release of a platform with the highest version code, or null. */
    static Map<String, String> newestRelease(String platform) throws IOException {
        Map<String, String> newest = null;
        for (Map<String, String> row : StandInServer.table("releases.tsv")) {
            if (row.get("platform").equals(platform) && (newest == null
                    || Integer.parseInt(row.get("version_code")) > Integer.parseInt(newest.get("version_code")))) {
                newest = row;
            }
        }
        return newest;
    }

    private static String appArray(List<Map<String, String>> rows) {
        List<String> apps = new ArrayList<String>();
        for (Map<String, String> row : rows) {
            apps.add("{\"name\":" + StandInServer.quote(row.get("name")) + ",\"icon\":" + StandInServer.quote(row.get("icon"))
                    + ",\"link\":" + StandInServer.quote(row.get("link")) + "}");
        }
        return "[" + String.join(",", apps) + "]";
    }

    private static String newest(List<Map<String, String>> rows, String column) {
        String newest = "";
        for (Map<String, String> row : rows) {
            newest = row.get(column).compareTo(newest) > 0 ? row.get(column) : newest;
        }
        return newest;
    }

    /** All apps of the app center, and the recently used ones in the order of their "used" rank. */
    private static StandInServer.Reply apps(StandInServer.Request request) throws IOException {
        List<Map<String, String>> all = StandInServer.table("apps.tsv");
        List<Map<String, String>> used = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : all) {
            if (!row.get("used").isEmpty()) {
                used.add(row);
            }
        }
        used.sort((a, b) -> Integer.parseInt(a.get("used")) - Integer.parseInt(b.get("used")));
        return StandInServer.ok("{\"all_time\":" + StandInServer.quote(newest(all, "added"))
                + ",\"used_time\":" + StandInServer.quote(newest(used, "added"))
                + ",\"all\":" + appArray(all) + ",\"used\":" + appArray(used) + "}");
    }

    /** The student's courses of the term asked for, else of the student's newest term. */
    private static StandInServer.Reply courses(StandInServer.Request request) throws IOException {
        Map<String, String> student = AccountApi.check("sno", request.param("sno"), "pwd", request.param("pwd"));
        if (student == null) {
            return StandInServer.ok(StandInServer.failure("SNO_OR_PWD_WRONG"));
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("mycourses.tsv")) {
            if (row.get("sno").equals(student.get("sno"))) {
                rows.add(row);
            }
        }
        String term = request.param("term").isEmpty() ? newest(rows, "term") : request.param("term");
        List<String> courses = new ArrayList<String>();
        for (Map<String, String> row : rows) {
            if (row.get("term").equals(term)) {
                StringBuilder json = new StringBuilder("{");
                for (String key : new String[]{"name", "teacher", "place", "time", "score"}) {
                    json.append(json.length() == 1 ? "" : ",").append(StandInServer.quote(key)).append(':')
                            .append(StandInServer.quote(row.get(key)));
                }
                courses.add(json.append('}').toString());
            }
        }
        return StandInServer.ok("{\"type\":true,\"term\":" + StandInServer.quote(term)
                + ",\"course_info\":[" + String.join(",", courses) + "]}");
    }

    private static String error(int code, String msg) {
        return "{\"error_code\":" + code + ",\"msg\":" + StandInServer.quote(msg) + "}";
    }

    /**
     * One endpoint for the message centre: a form with action=fetch (sno, offset, length: the student's messages,
     * newest first) or action=toggle (sno, id: marks one of them read); a JSON body {"msgIdList":[...]} deletes.
     */
    private static StandInServer.Reply messageBox(StandInServer.Request request) throws IOException {
        List<Map<String, String>> rows = StandInServer.table("messages.tsv");
        rows.removeIf(row -> DELETED.contains(row.get("id")));
        String body = new String(request.body, StandardCharsets.UTF_8);
        Matcher list = ID_LIST.matcher(body);
        if (body.trim().startsWith("{")) {
            if (!list.find()) {
                return StandInServer.Reply.json(error(400, "BAD_REQUEST"));
            }
            List<String> ids = new ArrayList<String>();
            for (String id : list.group(1).split(",")) {
                for (Map<String, String> row : rows) {
                    if (row.get("id").equals(id.trim())) {
                        ids.add(row.get("id"));
                    }
                }
            }
            if (ids.isEmpty() || ids.size() != list.group(1).split(",").length) {
                return StandInServer.Reply.json(error(404, "NO_SUCH_MESSAGE"));
            }
            DELETED.addAll(ids);
            return StandInServer.Reply.json(error(0, "DELETED"));
        }
        if (AccountApi.student("sno", request.param("sno")) == null) {
            return StandInServer.Reply.json(error(401, "NO_SUCH_USER"));
        }
        rows.removeIf(row -> !row.get("sno").equals(request.param("sno")));
        if (request.param("action").equals("toggle")) {
            for (Map<String, String> row : rows) {
                if (row.get("id").equals(request.param("id"))) {
                    READ.add(row.get("id"));
                    return StandInServer.Reply.json(error(0, "READ"));
                }
            }
            return StandInServer.Reply.json(error(404, "NO_SUCH_MESSAGE"));
        }
        if (!request.param("action").equals("fetch")) {
            return StandInServer.Reply.json(error(400, "BAD_ACTION"));
        }
        rows.sort((a, b) -> b.get("time").compareTo(a.get("time")));
        int offset = Integer.parseInt(request.param("offset").isEmpty() ? "0" : request.param("offset"));
        int length = Integer.parseInt(request.param("length").isEmpty() ? "20" : request.param("length"));
        List<String> messages = new ArrayList<String>();
        for (int i = offset; i < rows.size() && i < offset + length; i++) {
            Map<String, String> row = rows.get(i);
            messages.add("{\"id\":" + Integer.parseInt(row.get("id")) + ",\"title\":" + StandInServer.quote(row.get("title"))
                    + ",\"content\":" + StandInServer.quote(row.get("content"))
                    + ",\"time\":" + StandInServer.quote(row.get("time")) + ",\"read\":" + READ.contains(row.get("id")) + "}");
        }
        return StandInServer.Reply.json("{\"error_code\":0,\"data\":[" + String.join(",", messages) + "]}");
    }

    /** A plugin's record by package name, with the link of its APK. */
    private static StandInServer.Reply plugin(StandInServer.Request request) throws IOException {
        for (Map<String, String> row : StandInServer.table("plugins.tsv")) {
            if (row.get("package").equals(request.param("pkg"))) {
                return StandInServer.ok("{\"name\":" + StandInServer.quote(row.get("name"))
                        + ",\"version_code\":" + Integer.parseInt(row.get("version_code"))
                        + ",\"version_name\":" + StandInServer.quote(row.get("version_name"))
                        + ",\"description\":" + StandInServer.quote(row.get("description"))
                        + ",\"download_url\":" + StandInServer.quote(apkLink(row)) + "}");
            }
        }
        return StandInServer.Reply.json("{\"status\":404,\"msg\":\"NO_SUCH_PLUGIN\"}");
    }
}
