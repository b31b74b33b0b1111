package com.torberia.schedule.note.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自己对某门课的笔记：{"id","content","end_time"}，end_time 为失效时间（秒）
 */
public class MyNote {
    private String id;
    private String content;
    private long endTime;

    public MyNote(JSONObject object) throws JSONException {
        id = object.getString("id");
        content = object.getString("content");
        endTime = object.optLong("end_time");
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    /**
     * 原样的 JSON 文本，可用 MyNote(new JSONObject(text)) 取回
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("content", content);
            object.put("end_time", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
