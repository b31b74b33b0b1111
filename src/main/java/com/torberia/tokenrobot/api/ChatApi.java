/*
 * Sends a user's question to a remote chat service over HTTP and turns the JSON answer into a
 * ChatReply. ask builds the request URL from the fixed key, the URL-encoded question and the
 * static userId. It hands that URL to ApiRequest, passes the returned text to parseReply and then
 * stamps the reply with the current time. parseReply reads the numeric code first and uses it to
 * choose which one of the URL or the news, train, flight or food lists gets filled. userId is
 * static, so whatever value it holds when ask runs is sent on every call, from any caller.
 */
package com.torberia.tokenrobot.api;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.tokenrobot.model.ChatReply;
import com.torberia.tokenrobot.model.FlightInfo;
import com.torberia.tokenrobot.model.FoodInfo;
import com.torberia.tokenrobot.model.NewsInfo;
import com.torberia.tokenrobot.model.TrainInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatApi {
    /**
     * Appended as the userid query value without encoding; left empty, the URL simply ends in
     * "&userid=".
     */
    public static String userId = "";//用户标识，可为空
    private static String apiUrl = "http://www.tuling123.com/openapi/api";
    private static String apiKey = "YOUR_TULING_API_KEY";

    /**
     * The time set by the ChatReply constructor inside parseReply is overwritten here, so sentAt
     * marks when parsing finished, after the network call returned.
     */
    public static ChatReply ask(String question) {//用户输入信息
        String url = buildRequestUrl(question); //http请求链接
        ApiRequest request = new ApiRequest(url);//新建连接请求
        String jsonStr = request.request(false);  //请求接口后返回的JsonStr数据
        ChatReply reply = parseReply(jsonStr); //解析后返回的消息体 ChatReply
        reply.setSentAt(new Date()); //设置发送时间
        return reply;
    }

    /**
     * Encoding keeps spaces and '&' from breaking the query: "hi there&x" becomes "hi+there%26x".
     * url starts as the raw question, so if the encoding step failed the text would be sent
     * unencoded.
     */
    private static String buildRequestUrl(String question) {//组装http请求url
        String url = question;
        try {
            url = URLEncoder.encode(question, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = apiUrl + "?key=" + apiKey + "&info=" + url + "&userid=" + userId;
        return url;
    }

    /**
     * A missing "code" or "text", a missing "list" for a list code, or a missing "url" for 200000
     * each throw JSONException. The catch then turns the result into plain-text code 100000 with a
     * fixed message, dropping the received text. For example {"code":308000,"text":"x"} without
     * "list" comes back as code 100000. Only the list matching the code is built, so the other
     * lists stay null.
     */
    public static ChatReply parseReply(String json) {
        ChatReply chatReply = new ChatReply(ChatReply.MessageDirection.INPUT);
        try {
            JSONObject jsonObj = new JSONObject(json);
            int code = jsonObj.getInt("code");
            chatReply.setCode(code);
            chatReply.setText(jsonObj.getString("text"));
            switch (code) {
                case 100000: //文本类
                    break;
                case 200000://链接类
                    chatReply.setUrl(jsonObj.getString("url"));
                    break;
                case 302000: //新闻 article、source、icon、detailurl
                    JSONArray Jnewsarr = jsonObj.getJSONArray("list");
                    List<NewsInfo> newsInfos = new ArrayList<NewsInfo>();
                    for (int i = 0; i < Jnewsarr.length(); i++) {
                        newsInfos.add(new NewsInfo(Jnewsarr.optJSONObject(i)));
                    }
                    chatReply.setNewsList(newsInfos);
                    break;
                case 305000: // 火车 trainnum、start、terminal、starttime、endtime、icon、detailurl
                    JSONArray Jtrainarr = jsonObj.getJSONArray("list");
                    List<TrainInfo> trainInfos = new ArrayList<TrainInfo>();
                    for (int i = 0; i < Jtrainarr.length(); i++) {
                        trainInfos.add(new TrainInfo(Jtrainarr.optJSONObject(i)));
                    }
                    chatReply.setTrainList(trainInfos);
                    break;
                case 306000: // 航班 flight、starttime、endtime、icon
                    JSONArray Jflightarr = jsonObj.getJSONArray("list");
                    List<FlightInfo> flightInfos = new ArrayList<FlightInfo>();
                    for (int i = 0; i < Jflightarr.length(); i++) {
                        flightInfos.add(new FlightInfo(Jflightarr.optJSONObject(i)));
                    }
                    chatReply.setFlightList(flightInfos);
                    break;
                case 308000: // 菜谱 name、info、icon、detailurl
                    JSONArray Jfoodarr = jsonObj.getJSONArray("list");
                    List<FoodInfo> foodInfos = new ArrayList<FoodInfo>();
                    for (int i = 0; i < Jfoodarr.length(); i++) {
                        foodInfos.add(new FoodInfo(Jfoodarr.optJSONObject(i)));
                    }
                    chatReply.setFoodList(foodInfos);
                    break;
                // These error codes keep their code but swap the received text for a fixed
                // message; any other unlisted code falls to default and keeps its text.
                case 40001:
                case 40002:
                case 40007:
                    chatReply.setText("小纬今天身体不好，想休息了，咱们明天再聊吧！");
                    break;
                case 40004:
                    chatReply.setText("小纬今天感觉好累，不想聊天了，咱们明天再聊吧！");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            chatReply.setCode(100000);
            chatReply.setText("小纬心理苦，但小纬不说");
        }
        return chatReply;
    }
}
