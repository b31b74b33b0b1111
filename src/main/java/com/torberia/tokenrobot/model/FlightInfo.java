/*
 * One flight entry read from an element of the reply's JSON list, holding the flight text,
 * departure and arrival times and an icon reference.
 */
package com.torberia.tokenrobot.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightInfo {
    private String flight;     //航班
    private String startTime;  //出发时间
    private String endTime;    //到达时间
    private String icon;       //图标

    public FlightInfo() {
    }

    /**
     * "flight" is required and read first: if it is absent, getString throws before the optional
     * keys are read, so all four fields stay null and the exception is only printed. A missing
     * optional key becomes null through optString's default.
     */
    public FlightInfo(JSONObject jsonflight){
        try {
            this.flight=jsonflight.getString("flight");
            this.startTime=jsonflight.optString("starttime", null);
            this.endTime=jsonflight.optString("endtime", null);
            this.icon=jsonflight.optString("icon", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        // A single line ending in "\r\n", so ChatReply.toString can join entries back to back.
        return "Flight: "+"flight:"+flight+"startTime:"+startTime+"endTime"+endTime+"icon"+icon+"\r\n";
    }

}
