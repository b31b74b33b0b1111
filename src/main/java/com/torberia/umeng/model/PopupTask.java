package com.torberia.umeng.model;

import org.json.JSONObject;

/**
 * 推送弹窗点击"查看"后要做的事:打开网页(link)或打开应用内的页面(activity,完整类名)
 */
public class PopupTask {
    private final String title;
    private final String link;
    private final String activity;

    public PopupTask(JSONObject json) {
        title = json.optString("title", "");
        link = json.optString("link", "");
        activity = json.optString("activity", "");
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getActivity() {
        return activity;
    }
}
