/*
 * Part of the stand-in backend (see StandInServer): the servers of the old 1.x screens. The old home's config host
 * (start.example, and splash-host.example where the old splash looks first; the config names the host asked as
 * start_url): version.jsp (the version of the config, data/splash.tsv), static1.jsp (the config itself, as ShellApi
 * serves it, with data/old_config.tsv), index1.jsp and the splash image. stats.example/userEnterServlet counts the old
 * home's visits. The lost and found server at the fixed address 10.0.2.2:3582 (reached through the SOCKS setting):
 * GOODS/android/list.aspx answers the form fields oprateType + condition (lost / pickup: a page of items of that kind,
 * newest first; detail: one item; reply_list: an item's replies; add_repare: places and categories; add_data /
 * add_reply: store a post or a reply sent as a one-element JSON array), from data/goods_items.tsv, goods_replies.tsv and
 * goods_types.tsv, then kept in memory; an item's image is served under /GOODS at the path its record names
 * ("~/upload/x.png": data/goods_x.png).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class OldAppApi {
    private static final String GOODS = "10.0.2.2/GOODS";
    private static final int PAGE = 10;
    /** Visits counted by the old home's stats ping, by login name. */
    @SuppressWarnings("unchecked")   // kept in the system properties, so the tests of every sandbox see the serving copy's
    public static final Map<String, Integer> VISITS = (Map<String, Integer>) System.getProperties()
            .computeIfAbsent("standin.enters", key -> new ConcurrentHashMap<String, Integer>());
    private static List<Map<String, String>> items;
    private static List<Map<String, String>> replies;

    private OldAppApi() {
    }

    static void register() throws IOException {
        for (String host : new String[]{"start.example", "splash-host.example"}) {
            StandInServer.route(host + "/version.jsp", request -> StandInServer.Reply.text(ShellApi.splash().get("version")));
            StandInServer.route(host + "/static1.jsp", OldAppApi::config);
            StandInServer.route(host + "/index1.jsp", ShellApi::splashVersion);
            ShellApi.splashImage("http://" + host + "/", ShellApi.splash());
        }
        StandInServer.route("stats.example/userEnterServlet", request ->
                StandInServer.Reply.text(String.valueOf(VISITS.merge(request.param("param1"), 1, Integer::sum))));
        items = StandInServer.table("goods_items.tsv");
        replies = StandInServer.table("goods_replies.tsv");
        StandInServer.route(GOODS + "/android/list.aspx", OldAppApi::goods);
        for (Map<String, String> item : items) {
            if (!item.get("image").isEmpty()) {
                String name = item.get("image").substring(item.get("image").lastIndexOf('/') + 1);
                StandInServer.route(GOODS + item.get("image").substring(1), request -> StandInServer.Reply
                        .bytes("image/png", Files.readAllBytes(new File(StandInServer.DATA, "goods_" + name).toPath())));
            }
        }
    }

    /**
     * The config ShellApi serves, with the host asked as start_url, the newest app version (lastst_version),
     * jwc_kebiao_week (what the client adds to this week of the year, Sunday counted with the week before, to get the
     * school week), and the old office screens' settings of data/old_config.tsv (among them the old grades screen's last
     * school year and first page, fitting the terms it sorts the office's grades into).
     */
    private static StandInServer.Reply config(StandInServer.Request request) throws IOException {
        try {
            JSONObject config = new JSONObject(new String(ShellApi.splashConfig(request).body, StandardCharsets.UTF_8));
            config.put("start_url", "http://" + request.host + "/");
            config.put("lastst_version", ExtraAppsApi.newestRelease("android").get("version_name"));
            Map<String, String> term = HomeApi.currentTerm();
            Calendar today = Calendar.getInstance();
            int weekOfYear = today.get(Calendar.WEEK_OF_YEAR) - (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : 0);
            config.put("jwc_kebiao_week", term == null ? 1 - weekOfYear : HomeApi.week(term) - weekOfYear);
            for (Map<String, String> setting : StandInServer.table("old_config.tsv")) {
                config.put(setting.get("key"), new JSONTokener(setting.get("value")).nextValue());
            }
            return StandInServer.Reply.json(config.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static synchronized StandInServer.Reply goods(StandInServer.Request request) throws IOException {
        String condition = request.param("condition");
        try {
            switch (request.param("oprateType")) {
                case "lost":
                case "pickup":
                    return StandInServer.Reply.json(page(request.param("oprateType").equals("lost") ? "丢失" : "捡到",
                            Integer.parseInt(condition)).toString());
                case "detail":
                    return StandInServer.Reply.json(detail(condition).toString());
                case "reply_list":
                    return StandInServer.Reply.json(replies(condition).toString());
                case "add_repare":
                    JSONArray types = new JSONArray();
                    for (Map<String, String> type : StandInServer.table("goods_types.tsv")) {
                        types.put(new JSONObject(type));
                    }
                    return StandInServer.Reply.json(types.toString());
                case "add_data":
                    return StandInServer.Reply.text(String.valueOf(addItem(new JSONArray(condition).getJSONObject(0))));
                case "add_reply":
                    return StandInServer.Reply.text(String.valueOf(addReply(new JSONArray(condition).getJSONObject(0))));
                default:
                    return StandInServer.Reply.notFound();
            }
        } catch (JSONException | NumberFormatException e) {
            return StandInServer.Reply.text("false");
        }
    }

    /** One page (from 1) of the items of a kind, newest (highest id) first: [{id, name, time}]. */
    private static JSONArray page(String flag, int page) throws JSONException {
        List<Map<String, String>> kind = new ArrayList<Map<String, String>>();
        for (Map<String, String> item : items) {
            if (item.get("flag").equals(flag)) {
                kind.add(0, item);
            }
        }
        JSONArray rows = new JSONArray();
        for (Map<String, String> item : StandInServer.page(kind, page, PAGE)) {
            rows.put(new JSONObject().put("id", item.get("id")).put("name", item.get("name")).put("time", item.get("time")));
        }
        return rows;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static String typeName(String id) throws IOException {
        Map<String, String> type = find(StandInServer.table("goods_types.tsv"), "t_id", id);
        return type == null ? null : type.get("t_name");
    }

    /** [{Name, Flag, Addrname, Clasname, Infor, Phone, Time, Image, Imag_flag}], or [] when there is no such item. */
    private static JSONArray detail(String id) throws IOException, JSONException {
        Map<String, String> item = find(items, "id", id);
        JSONArray detail = new JSONArray();
        if (item != null) {
            detail.put(new JSONObject().put("Name", item.get("name")).put("Flag", item.get("flag"))
                    .put("Addrname", typeName(item.get("place"))).put("Clasname", typeName(item.get("classify")))
                    .put("Infor", item.get("infor")).put("Phone", item.get("phone")).put("Time", item.get("time"))
                    .put("Image", item.get("image")).put("Imag_flag", !item.get("image").isEmpty()));
        }
        return detail;
    }

    /** The replies to an item, oldest first: [{reptitle, repname, reptime, repInfor, repphone}]. */
    private static JSONArray replies(String goods) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Map<String, String> reply : replies) {
            if (reply.get("goods").equals(goods)) {
                rows.put(new JSONObject().put("reptitle", reply.get("title")).put("repname", reply.get("name"))
                        .put("reptime", reply.get("time")).put("repInfor", reply.get("infor")).put("repphone", reply.get("phone")));
            }
        }
        return rows;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String nextId(List<Map<String, String>> rows) {
        int max = 0;
        for (Map<String, String> row : rows) {
            max = Math.max(max, Integer.parseInt(row.get("id")));
        }
        return String.valueOf(max + 1);
    }

    /** Stores a post whose name, details, kind, place and category are given. */
    private static boolean addItem(JSONObject post) throws IOException, JSONException {
        String place = String.valueOf(post.getInt("AddressId"));
        String classify = String.valueOf(post.getInt("ClassifyId"));
        String flag = post.getString("Flag");
        if (post.getString("Name").trim().isEmpty() || post.getString("Infor").trim().isEmpty()
                || !(flag.equals("丢失") || flag.equals("捡到")) || typeName(place) == null || typeName(classify) == null) {
            return false;
        }
        Map<String, String> item = new LinkedHashMap<String, String>();
        item.put("id", nextId(items));
        item.put("flag", flag);
        item.put("name", post.getString("Name"));
        item.put("time", now());
        item.put("place", place);
        item.put("classify", classify);
        item.put("infor", post.getString("Infor"));
        item.put("phone", post.optString("Phone"));
        item.put("image", "");
        items.add(item);
        return true;
    }

    /** Stores a reply to an existing item. */
    private static boolean addReply(JSONObject reply) throws JSONException {
        String goods = String.valueOf(reply.getInt("RepGoods"));
        if (find(items, "id", goods) == null || reply.getString("RepName").trim().isEmpty()
                || reply.getString("RepTitle").trim().isEmpty() || reply.getString("RepInfor").trim().isEmpty()) {
            return false;
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", nextId(replies));
        row.put("goods", goods);
        row.put("title", reply.getString("RepTitle"));
        row.put("name", reply.getString("RepName"));
        row.put("time", now());
        row.put("infor", reply.getString("RepInfor"));
        row.put("phone", reply.optString("RepPhone"));
        replies.add(row);
        return true;
    }
}
