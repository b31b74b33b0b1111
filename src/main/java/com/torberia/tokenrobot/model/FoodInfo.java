/*
 * One recipe entry from the reply's JSON list: name, content info, a detail link and an icon.
 */
package com.torberia.tokenrobot.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodInfo {

    private String name;  //名称
    private String info;   //内容
    private String detailUrl; //详情链接
    private String icon;  //图标

    public FoodInfo() {
    }

    /**
     * "name" is read first with getString, so when it is missing the JSONException skips every
     * later read and all fields stay null. The exception is printed, not rethrown, and the other
     * keys fall back to null when absent.
     */
    public FoodInfo(JSONObject jsonNews){
        try {
            this.name=jsonNews.getString("name");
            this.info=jsonNews.optString("info", null);
            this.detailUrl=jsonNews.optString("detailurl", null);
            this.icon=jsonNews.optString("icon", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // Ends in "\r\n" so entries joined by ChatReply.toString land on separate lines.
        return "Food: "+"name: "+ name + " info:"+info+"  detailUrl:"+detailUrl+" icon: "+icon+"\r\n";
    }
}
