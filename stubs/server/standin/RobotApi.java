/*
 * Part of the stand-in backend (see StandInServer): the chat robot API that tokenrobot.api.ChatApi calls
 * (www.tuling123.com/openapi/api?key=&info=&userid=), an outside service that can't be had. It answers in the reply
 * shapes ChatApi parses, chosen from the message by data/robot.tsv: a row matches when the message holds all of its
 * keywords; the first matching row gives the reply code and text, a link reply is the row's address followed by the
 * message, and a list reply (news, train, flight, recipe) carries the items (JSON) of every matching row of that code.
 * A message that matches nothing gets a plain text reply that repeats it.
 */
package standin;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RobotApi {

    private RobotApi() {
    }

    static void register() {
        StandInServer.route("www.tuling123.com/openapi/api", RobotApi::answer);
    }

    private static StandInServer.Reply answer(StandInServer.Request request) throws IOException {
        String info = request.param("info");
        Map<String, String> first = null;
        List<String> items = new ArrayList<String>();
        for (Map<String, String> row : StandInServer.table("robot.tsv")) {
            boolean matches = true;
            for (String keyword : row.get("keywords").split(" ")) {
                matches &= info.contains(keyword);
            }
            if (matches && (first == null || first.get("code").equals(row.get("code")))) {
                first = first == null ? row : first;
                items.add(row.get("item"));
            }
        }
        if (first == null) {
            return StandInServer.Reply.json("{\"code\":100000,\"text\":"
                    + StandInServer.quote("小纬还不太明白“" + info + "”，换个说法试试？") + "}");
        }
        String reply = "{\"code\":" + first.get("code") + ",\"text\":" + StandInServer.quote(first.get("text"));
        if (first.get("code").equals("200000")) {
            reply += ",\"url\":" + StandInServer.quote(first.get("item") + URLEncoder.encode(info, "UTF-8"));
        } else if (!first.get("code").equals("100000")) {
            reply += ",\"list\":[" + String.join(",", items) + "]";
        }
        return StandInServer.Reply.json(reply + "}");
    }
}
