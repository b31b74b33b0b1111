package com.torberia.schedule.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.main.R;
import com.torberia.schedule.data.ScheduleStore;

/**
 * 课表的显示设置（背景、小部件等）所在的存储
 */
public class ScheduleSettings {

    private static final String PREFS_NAME = "schedule_settings";
    private static final String KEY_BACKGROUND_RES_ID = "background_res_id";
    private static final String KEY_CUSTOM_BACKGROUND = "custom_background";
    private static final String KEY_WIDGET_WEEK = "widget_week";
    private static final String KEY_WIDGET_WEEK_DAY = "widget_week_day";
    private static final String KEY_WIDGET_ENABLED = "widget_4x4_enabled";
    private static final String KEY_CUSTOM_COURSES = "custom_courses";

    private SharedPreferences preferences;
    /** 课表本身（{"course":[...]} 的 JSON）存在 ScheduleStore 的课表缓存里 */
    private ScheduleStore scheduleStore;

    public ScheduleSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        scheduleStore = new ScheduleStore(context);
    }

    /**
     * 选中的内置背景图资源，0 为未选
     */
    public int getBackgroundResId() {
        return preferences.getInt(KEY_BACKGROUND_RES_ID, 0);
    }

    public void setBackgroundResId(int resId) {
        preferences.edit().putInt(KEY_BACKGROUND_RES_ID, resId).apply();
    }

    /**
     * 是否使用自己裁剪的照片作背景
     */
    public void setUseCustomBackground(boolean custom) {
        preferences.edit().putBoolean(KEY_CUSTOM_BACKGROUND, custom).apply();
    }

    public boolean isUseCustomBackground() {
        return preferences.getBoolean(KEY_CUSTOM_BACKGROUND, false);
    }

    /**
     * 没有选背景时用的内置背景
     */
    public int getDefaultBackgroundRes() {
        return R.drawable.ic_week_course_bg_jx;
    }

    /**
     * 4x4 小部件正在显示的教学周
     */
    public int getWeek() {
        return preferences.getInt(KEY_WIDGET_WEEK, 1);
    }

    public void setWeek(int week) {
        preferences.edit().putInt(KEY_WIDGET_WEEK, week).apply();
    }

    /**
     * 4x4 小部件高亮的星期（Calendar.DAY_OF_WEEK，0 为不高亮）
     */
    public int getWeekDay() {
        return preferences.getInt(KEY_WIDGET_WEEK_DAY, 0);
    }

    public void setWeekDay(int weekDay) {
        preferences.edit().putInt(KEY_WIDGET_WEEK_DAY, weekDay).apply();
    }

    /**
     * 桌面上是否放着 4x4 小部件
     */
    public void setWidgetEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_WIDGET_ENABLED, enabled).apply();
    }

    /**
     * 自定义课程：每门一个 JSON 数组 [星期, 课程, 节次]，之间用 “PPPPPPPPP” 连接；没有时为空串
     */
    public String getCustomCourses() {
        return preferences.getString(KEY_CUSTOM_COURSES, "");
    }

    public void saveCustomCourses(String customCourses) {
        preferences.edit().putString(KEY_CUSTOM_COURSES, customCourses).apply();
    }

    public void clearCustomCourses() {
        preferences.edit().remove(KEY_CUSTOM_COURSES).apply();
    }

    /**
     * 缓存的课表 JSON，没有时为空串
     */
    public String getScheduleJson() {
        return scheduleStore.getCourseData();
    }

    public void saveScheduleJson(String json) {
        scheduleStore.setCourseData(json);
    }
}
