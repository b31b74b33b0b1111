package com.torberia.umeng.model;

import org.json.JSONObject;

/**
 * 自定义推送弹窗消息,如
 * {"type":2,"title":"通知","message":"...","positive":"查看","negative":"忽略","task":{"title":"...","link":"http://..."}}
 * type: 1 toast, 2 对话框
 */
public class PopupMessage {
    public static final int TYPE_TOAST = 1;
    public static final int TYPE_DIALOG = 2;

    private final int messageType;
    private final String title;
    private final String message;
    private final String positiveText;
    private final String negativeText;
    private final PopupTask task;

    public PopupMessage(JSONObject json) {
        messageType = json.optInt("type", TYPE_TOAST);
        title = json.optString("title", "");
        message = json.optString("message", "");
        positiveText = json.optString("positive", "查看");
        negativeText = json.optString("negative", "忽略");
        JSONObject taskJson = json.optJSONObject("task");
        task = taskJson == null ? null : new PopupTask(taskJson);
    }

    public int getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public PopupTask getTask() {
        return task;
    }
}
