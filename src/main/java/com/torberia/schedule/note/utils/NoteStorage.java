package com.torberia.schedule.note.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.schedule.note.model.MyNote;
import com.torberia.schedule.note.model.NoteCourseArgs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地存的笔记：每门课（按 id、课程名、节次、星期）自己的一条笔记，以及“公开笔记”勾选状态
 */
public class NoteStorage {
    private static final String PREFS_NAME = "schedule_notes";
    private static final String KEY_PUBLISH_ENABLED = "publish_enabled";

    private SharedPreferences preferences;

    public NoteStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * note 为 null 时删去这门课的笔记
     */
    public void saveMyNote(NoteCourseArgs course, MyNote note) {
        if (note == null) {
            preferences.edit().remove(keyOf(course)).apply();
        } else {
            preferences.edit().putString(keyOf(course), note.toString()).apply();
        }
    }

    /**
     * 没有存过时为 null
     */
    public MyNote loadMyNote(NoteCourseArgs course) {
        String json = preferences.getString(keyOf(course), null);
        if (json == null) return null;
        try {
            return new MyNote(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isPublishEnabled() {
        return preferences.getBoolean(KEY_PUBLISH_ENABLED, true);
    }

    public void setPublishEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_PUBLISH_ENABLED, enabled).apply();
    }

    private static String keyOf(NoteCourseArgs course) {
        return "my_note_" + course.getId() + "_" + course.getName() + "_" + course.getWeekDay() + "_" + course.getTimeSlot();
    }
}
