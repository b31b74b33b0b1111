package com.torberia.countdown.model;

/**
 * 一条日程。time / createTime 格式为 yyyy-MM-dd HH:mm:ss，reminder 为提前提醒的小时数（0 不提醒）。
 */
public class CountdownEvent {

    public String id = "";
    public String name = "";
    public String place = "";
    public String remark = "";
    public String time = "";
    public String createTime = "";
    public int reminder = 0;
    public boolean reminded = false;
    public boolean top = false;
    /** 由考试安排导入的日程，只能修改提醒 */
    public boolean exam = false;

    public boolean isReadOnly() {
        return exam;
    }
}
