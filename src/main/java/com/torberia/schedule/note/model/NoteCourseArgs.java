package com.torberia.schedule.note.model;

import android.os.Bundle;

import com.torberia.schedule.model.Course;

/**
 * 笔记页面之间传递的课程：课程各字段加上所在节次（从 0 起）和星期（从 0 起，周一为 0），
 * 用 toBundle 放进意图，用 NoteCourseArgs(Bundle) 取回
 */
public class NoteCourseArgs {
    private static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private String id;
    private String name;
    private String teacher;
    private String place;
    private String score;
    private int weekType;
    private int startWeek;
    private int endWeek;
    private int timeSlot;
    private int weekDay;

    public NoteCourseArgs(Course course, int timeSlot, int weekDay) {
        id = course.getId();
        name = course.getName();
        teacher = course.getTeacher();
        place = course.getPlace();
        score = course.getScore();
        weekType = course.getWeekType();
        startWeek = course.getStartWeek();
        endWeek = course.getEndWeek();
        this.timeSlot = timeSlot;
        this.weekDay = weekDay;
    }

    public NoteCourseArgs(Bundle bundle) {
        id = bundle.getString("course_id", "0");
        name = bundle.getString("course_name", "");
        teacher = bundle.getString("course_teacher", "");
        place = bundle.getString("course_place", "");
        score = bundle.getString("course_score", "");
        weekType = bundle.getInt("course_week_type");
        startWeek = bundle.getInt("course_start_week");
        endWeek = bundle.getInt("course_end_week");
        timeSlot = bundle.getInt("course_time_slot");
        weekDay = bundle.getInt("course_week_day");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", id);
        bundle.putString("course_name", name);
        bundle.putString("course_teacher", teacher);
        bundle.putString("course_place", place);
        bundle.putString("course_score", score);
        bundle.putInt("course_week_type", weekType);
        bundle.putInt("course_start_week", startWeek);
        bundle.putInt("course_end_week", endWeek);
        bundle.putInt("course_time_slot", timeSlot);
        bundle.putInt("course_week_day", weekDay);
        return bundle;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getPlace() {
        return place;
    }

    public String getScore() {
        return score;
    }

    public int getWeekType() {
        return weekType;
    }

    public int getStartWeek() {
        return startWeek;
    }

    public int getEndWeek() {
        return endWeek;
    }

    /** 大节，从 0 起 */
    public int getTimeSlot() {
        return timeSlot;
    }

    /** 星期，0 为周一 */
    public int getWeekDay() {
        return weekDay;
    }

    /**
     * 周次，如 "第01-16周"、"第01-15单周"（与课表数据的 time 字段同一格式）
     */
    public String getTime() {
        return String.format("第%02d-%02d%s周", startWeek, endWeek, weekType == 1 ? "单" : weekType == 2 ? "双" : "");
    }

    /**
     * 上课时间，如 "周一 第1大节"
     */
    public String getTimeDetail() {
        return WEEK_DAYS[Math.max(0, Math.min(6, weekDay))] + " 第" + (timeSlot + 1) + "大节";
    }

    /**
     * 自定义课程的 id 不为 "0"（教务处课表中的课程 id 为 "0"）
     */
    public boolean isCustom() {
        return !"0".equals(id);
    }

    /**
     * 自定义课程只自己可见，不显示“公开”勾选框
     */
    public boolean isCheckBoxHidden() {
        return isCustom();
    }

    public NoteState getNoteState() {
        return new NoteState(name != null && !name.equals(""));
    }

    /**
     * 课程能否查看笔记：有课程名的课程都可以
     */
    public static class NoteState {
        private final boolean available;

        NoteState(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }
}
