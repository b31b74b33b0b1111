/*
 * Part of the stand-in backend (see StandInServer): the old news and information servers. News (data/news.tsv, read
 * counts kept in memory) on port 9250 of its hosts: /news/banner (the four newest stories with a picture),
 * /news/zui (the ten newest), /news/count ("count,pages" of a channel), /news/list (a page of a channel, page 0 the
 * oldest, each page oldest first), /news/detail (one story), /thumbnail (a picture of news.tsv drawn at the size asked)
 * and the pictures themselves. Information (data/info.tsv) on api.example/?c=activity|notice&a=get_count|index|detail:
 * the page count, a page (page 1 the oldest, oldest first) and one item.
 */
package standin;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class NewsApi {
    private static final String HOST = "api-host.example";
    private static final String PICTURES = "http://www.site-host.example";
    private static final int PAGE = 3;
    /** Reads of each story, id -> count. */
    private static final Map<String, Integer> READS = new ConcurrentHashMap<String, Integer>();

    private NewsApi() {
    }

    static void register() throws IOException {
        StandInServer.route(HOST + "/news/banner", NewsApi::banner);
        StandInServer.route(HOST + "/news/zui", NewsApi::latest);
        StandInServer.route(HOST + "/news/list", NewsApi::list);
        StandInServer.route(HOST + "/news/detail", NewsApi::detail);
        for (String host : new String[]{"server.news-portal.example", "server.example", "api.host.example"}) {
            StandInServer.route(host + "/news/count", NewsApi::count);
        }
        for (String host : new String[]{HOST, "server.campus-news.example"}) {
            StandInServer.route(host + "/thumbnail", NewsApi::thumbnail);
        }
        for (Map<String, String> story : StandInServer.table("news.tsv")) {
            String image = story.get("image");
            if (!image.isEmpty()) {
                StandInServer.route(ReadingApi.hostAndPath(PICTURES + image),
                        request -> StandInServer.Reply.bytes("image/png", ReadingApi.png(image, 400, 300)));
            }
        }
        StandInServer.route("api.example/", NewsApi::information);
    }

    /** The stories of a channel (all for null), oldest first. */
    private static List<Map<String, String>> stories(String channel) throws IOException {
        List<Map<String, String>> stories = new ArrayList<Map<String, String>>();
        for (Map<String, String> story : StandInServer.table("news.tsv")) {
            if (channel == null || story.get("channel").equals(channel)) {
                stories.add(story);
            }
        }
        stories.sort(Comparator.comparing(story -> story.get("time_pub")));
        return stories;
    }

    private static String field(String key, String value) {
        return StandInServer.quote(key) + ":" + StandInServer.quote(value);
    }

    private static String reads(String id) {
        return String.valueOf(READS.getOrDefault(id, 0));
    }

    private static StandInServer.Reply banner(StandInServer.Request request) throws IOException {
        List<String> json = new ArrayList<String>();
        List<Map<String, String>> stories = stories(null);
        for (int i = stories.size() - 1; i >= 0 && json.size() < 4; i--) {
            Map<String, String> story = stories.get(i);
            if (!story.get("image").isEmpty()) {
                json.add("{" + field("title", story.get("title")) + ",\"id\":" + story.get("id")
                        + ",\"channel_id\":" + story.get("channel")
                        + ",\"image_size\":" + ReadingApi.png(story.get("image"), 400, 300).length
                        + "," + field("src", PICTURES + story.get("image")) + "}");
            }
        }
        return StandInServer.Reply.json("[" + String.join(",", json) + "]");
    }

    private static StandInServer.Reply latest(StandInServer.Request request) throws IOException {
        List<String> json = new ArrayList<String>();
        List<Map<String, String>> stories = stories(null);
        for (int i = stories.size() - 1; i >= 0 && json.size() < 10; i--) {
            Map<String, String> story = stories.get(i);
            json.add("{" + field("title", story.get("title")) + ",\"id\":" + story.get("id")
                    + ",\"channel_id\":" + story.get("channel") + "}");
        }
        return StandInServer.Reply.json("{\"datas\":[" + String.join(",", json) + "]}");
    }

    private static StandInServer.Reply count(StandInServer.Request request) throws IOException {
        int count = stories(request.param("channel")).size();
        return StandInServer.Reply.text(count + "," + (count + PAGE - 1) / PAGE);
    }

    private static StandInServer.Reply list(StandInServer.Request request) throws IOException {
        List<Map<String, String>> stories = stories(request.param("channel"));
        int page = Integer.parseInt(request.param("page"));
        List<String> json = new ArrayList<String>();
        for (Map<String, String> story : StandInServer.page(stories, page + 1, PAGE)) {
            String image = story.get("image");
            json.add("{" + field("title", story.get("title")) + "," + field("time_pub", story.get("time_pub"))
                    + "," + field("source", story.get("source")) + ",\"id\":" + story.get("id")
                    + "," + field("count", reads(story.get("id")))
                    + ",\"image_size\":" + (image.isEmpty() ? 0 : ReadingApi.png(image, 400, 300).length)
                    + "," + field("img_home", image) + "}");
        }
        return StandInServer.Reply.json("{\"datas\":[" + String.join(",", json) + "]}");
    }

    private static StandInServer.Reply detail(StandInServer.Request request) throws IOException {
        for (Map<String, String> story : stories(null)) {
            if (story.get("id").equals(request.param("id"))) {
                READS.merge(story.get("id"), 1, Integer::sum);
                return StandInServer.Reply.json("{" + field("title", story.get("title"))
                        + "," + field("second_title", story.get("second_title"))
                        + "," + field("time_pub", story.get("time_pub"))
                        + "," + field("counter", reads(story.get("id")))
                        + "," + field("source", story.get("source"))
                        + "," + field("content", story.get("body")) + "}");
            }
        }
        return StandInServer.Reply.notFound();
    }

    /** A picture of news.tsv (by its path, whatever the host) at the width and height asked. */
    private static StandInServer.Reply thumbnail(StandInServer.Request request) throws IOException {
        String path = URI.create(request.param("url")).getPath();
        for (Map<String, String> story : stories(null)) {
            if (path.equalsIgnoreCase(story.get("image"))) {
                return StandInServer.Reply.bytes("image/png", ReadingApi.png(story.get("image"),
                        Integer.parseInt(request.param("width")), Integer.parseInt(request.param("height"))));
            }
        }
        return StandInServer.Reply.notFound();
    }

    /** ?c=activity|notice&a=get_count ("pages,count"), a=index&page=N&limit=L (a JSON array), a=detail&id=N. */
    private static StandInServer.Reply information(StandInServer.Request request) throws IOException {
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> item : StandInServer.table("info.tsv")) {
            if (item.get("type").equals(request.param("c"))) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing(item -> item.get("date")));
        int limit = request.param("limit").isEmpty() ? 10 : Integer.parseInt(request.param("limit"));
        switch (request.param("a")) {
            case "get_count":
                return StandInServer.Reply.text((items.size() + limit - 1) / limit + "," + items.size());
            case "index":
                int page = Integer.parseInt(request.param("page"));
                List<String> json = new ArrayList<String>();
                for (Map<String, String> item : StandInServer.page(items, page, limit)) {
                    json.add("{" + field("id", item.get("id")) + "," + field("title", item.get("title"))
                            + "," + field("date", item.get("date")) + "," + field("count", reads("info" + item.get("id")))
                            + "," + field("source", item.get("source")) + "}");
                }
                return StandInServer.Reply.json("[" + String.join(",", json) + "]");
            case "detail":
                for (Map<String, String> item : items) {
                    if (item.get("id").equals(request.param("id"))) {
                        READS.merge("info" + item.get("id"), 1, Integer::sum);
                        return StandInServer.Reply.json("{" + field("title", item.get("title"))
                                + "," + field("content", item.get("content")) + "}");
                    }
                }
                return StandInServer.Reply.notFound();
            default:
                return StandInServer.Reply.notFound();
        }
    }
}
