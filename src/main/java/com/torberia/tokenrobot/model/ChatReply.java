/*
 * Holds one parsed chat answer: a reply code, its text and, depending on the code, either a URL or
 * one list of news, train, flight or food entries. The code decides which of those fields is
 * meaningful. toString follows the same code-to-field mapping that ChatApi.parseReply uses to fill
 * them. The constructors that take a direction and setSentAt keep timeText as the formatted form
 * of sentAt.
 */
package com.torberia.tokenrobot.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatReply {
    private MessageDirection direction;
    private List<NewsInfo> newsList;  //新闻列表
    private List<TrainInfo> trainList;  //火车列表
    private List<FlightInfo> flightList;  //航班列表
    private List<FoodInfo> foodList;  //菜品列表
    private String url;  //链接地址
    private String text;  //文本
    /**
     * 100000 text, 200000 link, 302000 news, 305000 train, 306000 flight, 308000 recipe; any other
     * value carries only text.
     */
    private int code;  //回复类型码

    private Date sentAt;
    /**
     * Derived from sentAt inside setSentAt and never set directly; the no-argument constructor
     * leaves both null.
     */
    private String timeText;
    private String extra;

    public ChatReply() {
    }

    public ChatReply(MessageDirection direction) {
        super();
        this.direction = direction;
        setSentAt(new Date());
    }

    public ChatReply(MessageDirection direction, String text, int code) {
        super();

        this.direction = direction;
        this.text = text;
        this.code = code;

        setSentAt(new Date());
    }

    public String getTimeText() {
        return timeText;
    }

    public Date getSentAt() {
        return sentAt;
    }

    /**
     * sentAt must not be null since it is formatted immediately. A new formatter is built on every
     * call, so none is shared between calls. The pattern "MM-dd HH:mm" gives month and day, then
     * 24-hour time, with no year.
     */
    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        timeText = formatter.format(sentAt);
    }


    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<NewsInfo> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsInfo> newsList) {
        this.newsList = newsList;
    }

    public List<TrainInfo> getTrainList() {
        return trainList;
    }

    public void setTrainList(List<TrainInfo> trainList) {
        this.trainList = trainList;
    }

    public List<FlightInfo> getFlightList() {
        return flightList;
    }

    public void setFlightList(List<FlightInfo> flightList) {
        this.flightList = flightList;
    }

    public List<FoodInfo> getFoodList() {
        return foodList;
    }

    public void setFoodList(List<FoodInfo> foodList) {
        this.foodList = foodList;
    }

    /**
     * Builds a debug line: time, code and text, followed only by the field that the code selects.
     * List entries are appended through their own toString, each ending in "\r\n". A null list
     * prints a marker instead of throwing. Code 100000 and any unlisted code add nothing after the
     * text.
     */
    @Override
    public String toString() {
        StringBuffer sBuffer=new StringBuffer();
        sBuffer.append("MyChatMessage:"+"dateStr:"+timeText);
        sBuffer.append(" code: "+code+"  text:  "+text);
        switch (code) {
            case 100000://文本类
                break;
            case 200000://链接类
                sBuffer.append("  url" + url);
                break;
            case 302000: //新闻
                if(newsList==null){
                    sBuffer.append(" newsList==null");
                }else {
                    for (int i = 0; i < newsList.size(); i++) {
                        sBuffer.append(newsList.get(i));
                    }
                }
                break;
            case 305000: //火车
                if(trainList==null){
                    sBuffer.append(" trainList==null");
                }else {
                    for (int i = 0; i < trainList.size(); i++) {
                        sBuffer.append(trainList.get(i));
                    }
                }
                break;
            case 306000: //航班
                if(flightList==null){
                    sBuffer.append(" flightList==null");
                }else {
                    for (int i = 0; i < flightList.size(); i++) {
                        sBuffer.append(flightList.get(i));
                    }
                }
                break;
            case 308000: //菜谱
                if(foodList==null){
                    sBuffer.append("foodList==null");
                }else {
                    for (int i = 0; i < foodList.size(); i++) {
                        sBuffer.append(foodList.get(i));
                    }
                }
                break;
            default:
                break;
        }
        return  sBuffer.toString();
    }

    public enum MessageDirection {
        INPUT, OUTPUT
    }
}
