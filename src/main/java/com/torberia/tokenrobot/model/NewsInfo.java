/*
 * One news entry from the reply's JSON list: article text, its source, a detail link and an icon.
 */
package com.torberia.tokenrobot.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfo {

    private String article; //内容
    private String source;//来源
    private String detailUrl;//详情链接
    private String icon;//图标

    public NewsInfo() {
    }

    /**
     * "article" is mandatory and read before the rest. If it is absent, the JSONException is
     * printed and swallowed, leaving all four fields null, and the object is still created. Absent
     * optional keys become null rather than empty strings.
     */
    public NewsInfo(JSONObject jsonNews){
        try {
            this.article=jsonNews.getString("article");
            this.source=jsonNews.optString("source", null);
            this.detailUrl=jsonNews.optString("detailurl", null);
            this.icon=jsonNews.optString("icon", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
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
        // Ends in "\r\n" so consecutive entries appended by ChatReply.toString stay on their own
        // lines.
        return "News: "+"article: "+article+"source:"+source+"detailUrl:"+detailUrl+"icon: "+icon+"\r\n";
    }
}
