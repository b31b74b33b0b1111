/*
 * Holds the temperature and weather text read from a weather JSON object, plus that object
 * re-serialized for caching; getters return an empty string instead of null.
 */
package com.torberia.campus_md.avatar;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {
    private String temp;
    private String weather;
    private String rawJson;

    public Weather(JSONObject weatherJson){
        try {
            this.temp = weatherJson.getString("temp");
            this.weather = weatherJson.getString("weather");
            this.rawJson = weatherJson.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    public String getTemp() {
        return temp==null?"":temp;
    }

    public String getWeather() {
        // WelcomeCard relies on this empty result to detect a missing day value and retry with the
        // night object.
        return weather==null?"":weather;
    }

    public String getRawJson() {
        return rawJson==null?"":rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }
}
