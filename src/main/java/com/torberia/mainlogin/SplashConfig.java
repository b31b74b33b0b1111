/*
 * Holds the remote start configuration with built-in defaults: start URL, semester, two toast
 * texts, splash image name and extension, and the raw JSON. The JSONObject constructor reads the
 * keys in order and stops at the first missing one, catching the error, so earlier fields hold
 * JSON values and later ones keep their defaults.
 */
package com.torberia.mainlogin;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfig {
    private String startUrl = "http://config.example/";
    private String semester = "2015-2016-2";
    private String kebiaoWeekToast = "";
    private String busSquareToast = "";
    private String splashName = "newsplash";
    private String splashEnd = ".png";
    private String json = "";

    public SplashConfig() {
    }

    /**
     * Example: if "splash_name" is absent, startUrl, semester and both toasts come from the JSON,
     * splashName and splashEnd stay "newsplash" and ".png", and json stays "" because it is
     * assigned last.
     */
    public SplashConfig(JSONObject jsonObject) {
        try {
            startUrl = jsonObject.getString("start_url");
            semester = jsonObject.getString("jwc_bjkb_jskb_xnxq");
            kebiaoWeekToast = jsonObject.getString("jwc_kebiao_week_toast");
            busSquareToast = jsonObject.getString("bus_square_toast");
            splashName = jsonObject.getString("splash_name");
            splashEnd = jsonObject.getString("splash_end");
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getStartUrl() {
        return startUrl;
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public String getKebiaoWeekToast() {
        return kebiaoWeekToast;
    }

    public void setKebiaoWeekToast(String kebiaoWeekToast) {
        this.kebiaoWeekToast = kebiaoWeekToast;
    }

    public String getBusSquareToast() {
        return busSquareToast;
    }

    public void setBusSquareToast(String busSquareToast) {
        this.busSquareToast = busSquareToast;
    }

    public String getSplashName() {
        return splashName;
    }

    public void setSplashName(String splashName) {
        this.splashName = splashName;
    }

    public String getSplashEnd() {
        return splashEnd;
    }

    public void setSplashEnd(String splashEnd) {
        this.splashEnd = splashEnd;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
