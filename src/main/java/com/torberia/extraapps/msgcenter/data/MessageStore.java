package com.torberia.extraapps.msgcenter.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.extraapps.msgcenter.data.bean.MessageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的本地缓存：保存服务器的应答 {"error_code":0,"data":[{"id","title","content","time","read"}…]}，
 * getMessages 总是返回同一个列表，保存新应答时就地替换其内容（列表适配器因此看得到）
 */
public class MessageStore {
    private static final String KEY_MESSAGES = "messages";

    private final SharedPreferences preferences;
    private final List<MessageItem> messages = new ArrayList<>();

    public MessageStore(Context context) {
        preferences = context.getSharedPreferences("msg_center", Context.MODE_PRIVATE);
        parseInto(preferences.getString(KEY_MESSAGES, ""));
    }

    public List<MessageItem> getMessages() {
        return messages;
    }

    /**
     * 保存应答并刷新列表；不是消息列表的应答不改动已有内容
     */
    public void saveMessages(String json) {
        if (parseInto(json)) {
            preferences.edit().putString(KEY_MESSAGES, json).apply();
        }
    }

    public String serialize(List<MessageItem> items) {
        JSONArray data = new JSONArray();
        try {
            for (MessageItem item : items) {
                data.put(item.toJson());
            }
            return new JSONObject().put("error_code", 0).put("data", data).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private boolean parseInto(String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            List<MessageItem> parsed = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                parsed.add(new MessageItem(data.getJSONObject(i)));
            }
            synchronized (messages) {
                messages.clear();
                messages.addAll(parsed);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
