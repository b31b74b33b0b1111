/*
 * Part of the stand-in backend (see StandInServer): the reading articles beyond their lists, and the electricity
 * actions beyond electric/get_detail (which HomeApi serves). content/detail (an article by id, data/articles.tsv with
 * its source and body in data/article_bodies.tsv, read counts kept in memory), each article's page at its link and its
 * picture at its image address (a PNG drawn in one colour per article), and electric/get_area|get_arc|get_floor|
 * get_meter (the dorm tree of data/power_rooms.tsv with the readings of data/meters.tsv), get_use_detail
 * (data/power_use.tsv) and get_pay_detail (data/power_pay.tsv).
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class ReadingApi {
    private static final String HOST = AccountApi.HOST;
    /** Reads of each article (content/detail and its page), id -> count. */
    private static final Map<String, Integer> READS = new ConcurrentHashMap<String, Integer>();

    private ReadingApi() {
    }

    static void register() throws IOException {
        StandInServer.route(HOST + "/content/detail", request -> detail(request.param("id")));
        for (Map<String, String> row : StandInServer.table("articles.tsv")) {
            String id = row.get("id");
            StandInServer.route(hostAndPath(row.get("link")), request -> page(id));
            StandInServer.route(hostAndPath(row.get("image")),
                    request -> StandInServer.Reply.bytes("image/png", png(id, 160, 120)));
        }
        StandInServer.route(HOST + "/electric/get_area", request -> places("area_id", "", "", "area", "arc_id", "arcs"));
        StandInServer.route(HOST + "/electric/get_arc",
                request -> places("arc_id", "area_id", request.param("area_id"), "arc", "floor_id", "floor"));
        StandInServer.route(HOST + "/electric/get_floor",
                request -> places("floor_id", "arc_id", request.param("arc_id"), "floor", "", ""));
        StandInServer.route(HOST + "/electric/get_meter", ReadingApi::meters);
        StandInServer.route(HOST + "/electric/get_use_detail", request -> meterRows("power_use.tsv", request, "date", "use"));
        StandInServer.route(HOST + "/electric/get_pay_detail", request -> meterRows("power_pay.tsv", request, "num", "type",
                "status", "pay_time", "unit_price", "out_time", "price", "count", "left", "now"));
    }

    /** "host/path" of an address, the key StandInServer routes by. */
    static String hostAndPath(String url) {
        URI uri = URI.create(url);
        return uri.getHost() + uri.getPath();
    }

    /** A PNG of the given size in one colour taken from the seed, so that each picture differs. */
    static byte[] png(String seed, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The article with its body; each read counts. */
    private static Map<String, String> article(String id) throws IOException {
        for (Map<String, String> row : StandInServer.table("articles.tsv")) {
            if (row.get("id").equals(id)) {
                for (Map<String, String> body : StandInServer.table("article_bodies.tsv")) {
                    if (body.get("id").equals(id)) {
                        row.putAll(body);
                    }
                }
                row.put("counter", String.valueOf(READS.merge(id, 1, Integer::sum)));
                return row;
            }
        }
        return null;
    }

    /** {"data":{"title","source","date","counter","content"}}, or a "msg" without data for an unknown id. */
    private static StandInServer.Reply detail(String id) throws IOException {
        Map<String, String> article = article(id);
        if (article == null) {
            return StandInServer.Reply.json("{\"status\":404,\"msg\":\"NO_SUCH_ARTICLE\"}");
        }
        return StandInServer.ok("{\"title\":" + StandInServer.quote(article.get("title"))
                + ",\"source\":" + StandInServer.quote(article.get("source"))
                + ",\"date\":" + StandInServer.quote(article.get("date"))
                + ",\"counter\":" + StandInServer.quote(article.get("counter"))
                + ",\"content\":" + StandInServer.quote(article.get("body")) + "}");
    }

    private static StandInServer.Reply page(String id) throws IOException {
        Map<String, String> article = article(id);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + article.get("title")
                + "</title></head><body><h1>" + article.get("title") + "</h1><p>" + article.get("source") + " "
                + article.get("date") + "</p>" + article.get("body") + "</body></html>";
        return StandInServer.Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One level of the dorm tree: the distinct places (by idKey) under the parent given, each with its name, its meter
     * count and, under countKey, the count of places one level down (childKey), in the field names the power.model
     * classes read.
     */
    private static StandInServer.Reply places(String idKey, String parentKey, String parent, String nameKey, String childKey,
                                              String countKey) throws IOException {
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<String, List<Map<String, String>>>();
        for (Map<String, String> row : StandInServer.table("power_rooms.tsv")) {
            if (parentKey.isEmpty() || row.get(parentKey).equals(parent)) {
                groups.computeIfAbsent(row.get(idKey), key -> new ArrayList<Map<String, String>>()).add(row);
            }
        }
        List<String> json = new ArrayList<String>();
        for (List<Map<String, String>> rooms : groups.values()) {
            String children = childKey.isEmpty() ? "" : "," + StandInServer.quote(countKey) + ":"
                    + rooms.stream().map(room -> room.get(childKey)).distinct().count();
            json.add("{" + StandInServer.quote(idKey) + ":" + StandInServer.quote(rooms.get(0).get(idKey))
                    + ",\"name\":" + StandInServer.quote(rooms.get(0).get(nameKey))
                    + ",\"ammeters\":" + rooms.size() + children + "}");
        }
        return StandInServer.ok("[" + String.join(",", json) + "]");
    }

    /** The meters on a floor with their room name and today's use and the units left. */
    private static StandInServer.Reply meters(StandInServer.Request request) throws IOException {
        List<String> json = new ArrayList<String>();
        for (Map<String, String> room : StandInServer.table("power_rooms.tsv")) {
            if (room.get("floor_id").equals(request.param("floor_id"))) {
                for (Map<String, String> meter : StandInServer.table("meters.tsv")) {
                    if (meter.get("meter_id").equals(room.get("meter_id"))) {
                        json.add("{\"meter_id\":" + StandInServer.quote(room.get("meter_id"))
                                + ",\"name\":" + StandInServer.quote(room.get("room"))
                                + ",\"today\":" + StandInServer.quote(meter.get("today"))
                                + ",\"left\":" + StandInServer.quote(meter.get("left")) + "}");
                    }
                }
            }
        }
        return StandInServer.ok("[" + String.join(",", json) + "]");
    }

    /** The rows of a meter's history file (the id is the first field of the meter string), with the columns named. */
    private static StandInServer.Reply meterRows(String file, StandInServer.Request request, String... keys) throws IOException {
        String meterId = request.param("meter_id").split("\\*")[0];
        List<String> json = new ArrayList<String>();
        for (Map<String, String> row : StandInServer.table(file)) {
            if (row.get("meter_id").equals(meterId)) {
                StringBuilder item = new StringBuilder();
                for (String key : keys) {
                    item.append(item.length() == 0 ? "{" : ",").append(StandInServer.quote(key)).append(':')
                            .append(StandInServer.quote(row.get(key)));
                }
                json.add(item.append('}').toString());
            }
        }
        return StandInServer.ok("[" + String.join(",", json) + "]");
    }
}
