package com.torberia.campus_md.v3.appcenter.model;

import org.json.JSONObject;

/**
 * 应用中心里的一个应用：名称、图标地址和打开的链接
 */
public class AppInfo {
    private String name;
    private String icon;
    private String link;

    public AppInfo(JSONObject json) {
        name = json.optString("name");
        icon = json.optString("icon");
        link = json.optString("link");
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
