package com.torberia.extraapps.msgcenter.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心的一条推送消息；checkable / checked 只用于界面上的多选删除，不保存
 */
public class MessageItem {
    private int id;
    private String title;
    private String content;
    private String time;
    private boolean read;
    private boolean checkable = false;
    private boolean checked = false;

    public MessageItem(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        content = json.optString("content");
        time = json.optString("time");
        read = json.optBoolean("read", false);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("content", content);
        json.put("time", time);
        json.put("read", read);
        return json;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
