/*
 * One train entry parsed from an element of the reply's JSON list. It holds the train identifier,
 * start and end places, departure and arrival times, a detail link and an icon. Only the
 * constructor reads JSON; the setters allow filling an entry by hand.
 */
package com.torberia.tokenrobot.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainInfo {

    private String trainNum;  //车次
    private String start;   //出发地
    private String terminal;//目的地
    private String startTime; //出发时间
    private String endTime;    //到达时间
    private String detailUrl;  //详情链接
    private String icon;       //图标

    public TrainInfo() {
    }

    /**
     * "trainnum" is required and read first, so a missing value aborts before any optional key is
     * read and leaves all seven fields null. The JSONException is printed and not rethrown, so the
     * caller still receives the empty object. Each optional key maps to null when absent.
     */
    public TrainInfo(JSONObject jsontrain){
        try {
            this.trainNum=jsontrain.getString("trainnum");
            this.start=jsontrain.optString("start", null);
            this.terminal=jsontrain.optString("terminal", null);
            this.startTime=jsontrain.optString("starttime", null);
            this.endTime=jsontrain.optString("endtime", null);
            this.detailUrl=jsontrain.optString("detailurl", null);
            this.icon=jsontrain.optString("icon", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTrainNum() {
        return trainNum;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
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
        // Joins labels and values with no spacing between a value and the next label, and ends in
        // "\r\n" so ChatReply.toString can list entries line by line.
        return "Train: "+"trainNum:"+trainNum+"start:"+start+"terminal:"+terminal+"startTime:"+startTime+"endTime:"+endTime+"detailUrl:"+detailUrl+"\r\n";
    }

}
