/*
 * Holds one broadcast read from a JSON object: version, type, title, link, begin and end dates as
 * strings, and the whole object re-serialized as rawJson. BroadCastView builds it from fetched or
 * cached JSON and writes rawJson back into the cache.
 */
package com.torberia.campus_md.avatar;

import org.json.JSONException;
import org.json.JSONObject;

public class Broadcast {
    private String title;
    private int version;
    private String link;
    private String beginDate;
    private String endDate;
    private String type;
    private String rawJson;
    /**
     * Keys are read in this order and a JSONException is only logged, so a missing or mistyped key
     * leaves that field and every later one at null or 0; rawJson is set only when all six keys
     * parsed.
     */
    public Broadcast(JSONObject broadcastJson){
        try {
            this.version = broadcastJson.getInt("version");
            this.type =broadcastJson.getString("type");
            this.title = broadcastJson.getString("title");
            this.link = broadcastJson.getString("link");
            this.beginDate = broadcastJson.getString("begindate");
            this.endDate = broadcastJson.getString("enddate");
            this.rawJson = broadcastJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public int getVersion(){
    	return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }

    public String getType(){
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }
}
