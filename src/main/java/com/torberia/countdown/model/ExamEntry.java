package com.torberia.countdown.model;

/**
 * 教务处的一门考试安排，selected 表示是否导入为日程。
 */
public class ExamEntry {

    public String id = "";
    public String name = "";
    public String time = "";
    public String place = "";
    public boolean selected = false;
}
