/*
 * Part of the stand-in backend (see StandInServer): the endpoints of api.campusapp.example that the home screen calls,
 * in the reply shapes their clients parse. School week (member/get_week, from data/terms.tsv), weather
 * (member/get_weather, data/weather.tsv), banner (member/get_broadcast, data/broadcasts.tsv), avatars (user/get_avatar,
 * user/set_avatar, kept in memory per student), electricity meters (electric/get_detail, data/meters.tsv) and the
 * reading lists (content/notice|read|recommend|carousel, data/articles.tsv). The library card's lib/loaning is
 * LibraryApi's.
 */
package standin;

import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class HomeApi {
    private static final String HOST = AccountApi.HOST;
    /** Uploaded avatars, student number -> Base64 JPEG. */
    private static final Map<String, String> AVATARS = new ConcurrentHashMap<String, String>();

    private HomeApi() {
    }

    static void register() {
        StandInServer.route(HOST + "/member/get_week", HomeApi::week);
        StandInServer.route(HOST + "/member/get_weather", HomeApi::weather);
        StandInServer.route(HOST + "/member/get_broadcast", HomeApi::broadcast);
        StandInServer.route(HOST + "/user/get_avatar", HomeApi::getAvatar);
        StandInServer.route(HOST + "/user/set_avatar", HomeApi::setAvatar);
        StandInServer.route(HOST + "/electric/get_detail", HomeApi::meterDetail);
        for (String list : new String[]{"notice", "read", "recommend", "carousel"}) {
            StandInServer.route(HOST + "/content/" + list, request -> articles(list, request));
        }
    }

    /** The week of the term that began last (week 1 holds its start date): {"data":{"data":week}}. */
    private static StandInServer.Reply week(StandInServer.Request request) throws IOException {
        Map<String, String> term = currentTerm();
        if (term == null) {
            return StandInServer.ok(StandInServer.failure("NO_TERM"));
        }
        return StandInServer.ok("{\"data\":" + week(term) + "}");
    }

    /** The row of data/terms.tsv of the term that began last (on or before today), or null. */
    static Map<String, String> currentTerm() throws IOException {
        Map<String, String> current = null;
        for (Map<String, String> term : StandInServer.table("terms.tsv")) {
            LocalDate begin = LocalDate.parse(term.get("start"));
            if (!begin.isAfter(LocalDate.now()) && (current == null || begin.isAfter(LocalDate.parse(current.get("start"))))) {
                current = term;
            }
        }
        return current;
    }

    static long week(Map<String, String> term) {
        return ChronoUnit.DAYS.between(LocalDate.parse(term.get("start")), LocalDate.now()) / 7 + 1;
    }

    /**
     * Day and night weather of a campus: the campus of the student named by sno, else the campus named by campus,
     * else the first campus of the data file (the app sends neither).
     */
    private static StandInServer.Reply weather(StandInServer.Request request) throws IOException {
        String campus = request.param("campus");
        Map<String, String> student = AccountApi.student("sno", request.param("sno"));
        if (student != null) {
            campus = student.get("campus");
        }
        List<Map<String, String>> rows = StandInServer.table("weather.tsv");
        if (campus.isEmpty()) {
            campus = rows.get(0).get("campus");
        }
        StringBuilder json = new StringBuilder();
        for (Map<String, String> row : rows) {
            if (row.get("campus").equals(campus)) {
                json.append(json.length() == 0 ? "{" : ",").append(StandInServer.quote(row.get("period")))
                        .append(":{\"temp\":").append(StandInServer.quote(row.get("temp")))
                        .append(",\"weather\":").append(StandInServer.quote(row.get("weather"))).append('}');
            }
        }
        if (json.length() == 0) {
            return StandInServer.ok(StandInServer.failure("NO_SUCH_CAMPUS"));
        }
        return StandInServer.ok(json.append('}').toString());
    }

    /** The newest broadcast (highest version) with its type, link and date window. */
    private static StandInServer.Reply broadcast(StandInServer.Request request) throws IOException {
        Map<String, String> newest = null;
        for (Map<String, String> row : StandInServer.table("broadcasts.tsv")) {
            if (newest == null || Integer.parseInt(row.get("version")) > Integer.parseInt(newest.get("version"))) {
                newest = row;
            }
        }
        if (newest == null) {
            return StandInServer.ok(StandInServer.failure("NO_BROADCAST"));
        }
        return StandInServer.ok("{\"version\":" + Integer.parseInt(newest.get("version"))
                + ",\"type\":" + StandInServer.quote(newest.get("type"))
                + ",\"title\":" + StandInServer.quote(newest.get("title"))
                + ",\"link\":" + StandInServer.quote(newest.get("link"))
                + ",\"begindate\":" + StandInServer.quote(newest.get("begindate"))
                + ",\"enddate\":" + StandInServer.quote(newest.get("enddate")) + "}");
    }

    private static StandInServer.Reply getAvatar(StandInServer.Request request) throws IOException {
        if (AccountApi.student("sno", request.param("sno")) == null) {
            return StandInServer.ok(StandInServer.failure("NO_SUCH_USER"));
        }
        String avatar = AVATARS.get(request.param("sno"));
        if (avatar == null) {
            return StandInServer.ok(StandInServer.failure("EMPTY_AVATAR"));
        }
        return StandInServer.ok("{\"type\":true,\"avatar\":" + StandInServer.quote(avatar) + "}");
    }

    /** Stores the Base64 image sent as the form field data for the student named by sno. */
    private static StandInServer.Reply setAvatar(StandInServer.Request request) throws IOException {
        if (AccountApi.student("sno", request.param("sno")) == null) {
            return StandInServer.ok(StandInServer.failure("NO_SUCH_USER"));
        }
        String data = request.param("data").replaceAll("\\s", "");
        try {
            if (data.isEmpty() || Base64.getDecoder().decode(data).length == 0) {
                return StandInServer.ok(StandInServer.failure("EMPTY_DATA"));
            }
        } catch (IllegalArgumentException e) {
            return StandInServer.ok(StandInServer.failure("BAD_DATA"));
        }
        AVATARS.put(request.param("sno"), data);
        return StandInServer.ok("{\"type\":true}");
    }

    /** A meter's readings. The app sends its stored meter string "meterId*area*dorm"; the id is its first field. */
    private static StandInServer.Reply meterDetail(StandInServer.Request request) throws IOException {
        String meterId = request.param("meter_id").split("\\*")[0];
        for (Map<String, String> row : StandInServer.table("meters.tsv")) {
            if (row.get("meter_id").equals(meterId)) {
                StringBuilder json = new StringBuilder("{");
                for (String key : new String[]{"no", "today", "month", "left", "time", "unit_price", "sum"}) {
                    json.append(json.length() == 1 ? "" : ",").append(StandInServer.quote(key)).append(':')
                            .append(StandInServer.quote(row.get(key)));
                }
                return StandInServer.ok(json.append('}').toString());
            }
        }
        // no "data" object: ElectricApi then reports a failed fetch (a data object without readings would not parse)
        return StandInServer.Reply.json("{\"status\":404,\"msg\":\"NO_SUCH_METER\"}");
    }

    /** One page (page from 1, psize items) of a reading list, newest first; carousel items carry "image", others "thumb". */
    private static StandInServer.Reply articles(String list, StandInServer.Request request) throws IOException {
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("articles.tsv")) {
            if (row.get("list").equals(list)) {
                items.add(row);
            }
        }
        items.sort((a, b) -> b.get("date").compareTo(a.get("date")));
        String imageKey = list.equals("carousel") ? "image" : "thumb";
        List<String> json = new ArrayList<String>();
        for (Map<String, String> row : StandInServer.page(items, request, items.size())) {
            json.add("{\"id\":" + StandInServer.quote(row.get("id"))
                    + ",\"title\":" + StandInServer.quote(row.get("title"))
                    + ",\"link\":" + StandInServer.quote(row.get("link"))
                    + "," + StandInServer.quote(imageKey) + ":" + StandInServer.quote(row.get("image"))
                    + ",\"date\":" + StandInServer.quote(row.get("date")) + "}");
        }
        return StandInServer.ok("[" + String.join(",", json) + "]");
    }
}
