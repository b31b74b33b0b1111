package com.torberia.campus_md.v3.mine;

import android.content.Context;

import com.torberia.bus.commen.PreferenceStore;
import com.torberia.campus_md.course.CourseParser;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的课表的本地缓存
 */
public class CourseCache extends PreferenceStore {
    private static final String MY_COURSE = "my_course";

    public CourseCache(Context context) {
        super(context);
    }

    /**
     * @return 缓存的课表，没有缓存或缓存无法解析时返回 null
     */
    public CourseParser load() {
        String raw = sharedPreferences.getString(MY_COURSE, "");
        if (raw.equals("")) {
            return null;
        }
        try {
            return new CourseParser(new JSONArray(raw));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void save(String courseArray) {
        sharedPreferences.edit().putString(MY_COURSE, courseArray).apply();
    }
}
