/*
 * Wraps the preferences inherited from PreferenceStore with typed getters and setters for schedule
 * state. That state is two course caches, a student number, a widget flag, and day, week, index
 * and first-entry values. Each setter writes one key through apply(), which updates the in-memory
 * values at once and writes to disk in the background.
 */
package com.torberia.schedule.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;

public class ScheduleStore extends PreferenceStore {

    // preference keys
    private final static String COURSE_DATA_KEY = "jwcCourseData";
    /**
     * COURSE_DATA_KEY holds the newer course JSON and COURSE_KEY the older format; CourseCache
     * reads them through getCourseData and getCourse.
     */
    private final static String COURSE_KEY = "jwc_1_x_course";
    private final static String SNO_KEY = "jwc_1_x_sno";
    private final static String ADD_WIDGET_FLAG_KEY = "AddWidgetFlag";
    private final static String DAY_OF_WEEK_KEY = "DayOfweek";
    private final static String SCHOOL_WEEK_KEY = "schoolWeek";
    private final static String TOMORROW_ACTION_KEY = "TommorowAciton";
    private final static String COURSE_INDEX_KEY = "courseIndex";
    private final static String FIRST_ENTER_KEY = "firstEnter";

    public ScheduleStore(Context con) {
        super(con);
    }

    public String getCourseData() {
        return preferences.getString(COURSE_DATA_KEY, "");
    }

    public void setCourseData(String jwcCourseData) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(COURSE_DATA_KEY, jwcCourseData);
        editor.apply();
    }

    @Override
    public void clear() {
        // Only the two course strings are reset to empty. The sno, widget flag, and week, day,
        // index and first-entry values keep what was stored.
        setCourseData("");
        setCourse("");
    }

    public String getCourse() {
        // Returns an empty string when nothing was saved, and CourseCache's JSON parsing rejects
        // that.
        return preferences.getString(COURSE_KEY, "");
    }

    public void setCourse(String course) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(COURSE_KEY, course);
        editor.apply();
    }

    public String getSno() {
        return preferences.getString(SNO_KEY, "");
    }

    public void setSno(String sno) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SNO_KEY, sno);
        editor.apply();
    }

    public void setAddWidgetFlag(boolean addWidgetFlag) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ADD_WIDGET_FLAG_KEY, addWidgetFlag);
        editor.apply();
    }

    public boolean isAddWidgetFlag() {
        // Stays false until setAddWidgetFlag(true) is stored.
        return preferences.getBoolean(ADD_WIDGET_FLAG_KEY, false);
    }

    public void setDayOfWeek(int dayOfWeek) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DAY_OF_WEEK_KEY, dayOfWeek);
        editor.apply();
    }

    public int getDayOfWeek() {
        return preferences.getInt(DAY_OF_WEEK_KEY, 0);
    }

    public void setSchoolWeek(int schoolWeek) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SCHOOL_WEEK_KEY, schoolWeek);
        editor.apply();
    }

    public int getSchoolWeek() {
        // An unset school week and first-enter value both default to 1, while day of week and
        // course index default to 0.
        return preferences.getInt(SCHOOL_WEEK_KEY, 1);
    }

    public void setFirstEnter(int firstEnter) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(FIRST_ENTER_KEY, firstEnter);
        editor.apply();
    }

    public int getFirstEnter() {
        return preferences.getInt(FIRST_ENTER_KEY, 1);
    }

    public void setCourseIndex(int courseIndex) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(COURSE_INDEX_KEY, courseIndex);
        editor.apply();
    }

    public int getCourseIndex() {
        return preferences.getInt(COURSE_INDEX_KEY, 0);
    }
}
