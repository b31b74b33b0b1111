package com.torberia.schedule.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 课表的显示设置（背景、小部件等）所在的存储
 */
public class ScheduleSettings {

    private static final String PREFS_NAME = "schedule_settings";
    private static final String KEY_BACKGROUND_RES_ID = "background_res_id";
    private static final String KEY_CUSTOM_BACKGROUND = "custom_background";

    private SharedPreferences preferences;

    public ScheduleSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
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
}
