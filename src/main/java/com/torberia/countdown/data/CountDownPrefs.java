package com.torberia.countdown.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 日程模块的开关与状态。
 */
public class CountDownPrefs {

    private static final String PREFS_NAME = "countdown";
    private static final String KEY_DB_VERSION = "db_version";
    private static final String KEY_NEED_SYNC = "need_sync";
    private static final String KEY_EXAM_TIP = "exam_tip";
    private static final String KEY_NEED_SELECT_EXAM = "need_select_exam";

    private SharedPreferences preferences;

    public CountDownPrefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getDbVersion() {
        return preferences.getInt(KEY_DB_VERSION, 0);
    }

    public void setDbVersion(int version) {
        preferences.edit().putInt(KEY_DB_VERSION, version).apply();
    }

    /** 第一次打开或数据库更新后需要与云端同步 */
    public boolean isNeedSync() {
        return preferences.getBoolean(KEY_NEED_SYNC, true);
    }

    public void setNeedSync(boolean needSync) {
        preferences.edit().putBoolean(KEY_NEED_SYNC, needSync).apply();
    }

    public boolean isExamTipEnabled() {
        return preferences.getBoolean(KEY_EXAM_TIP, true);
    }

    public void setExamTipEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_EXAM_TIP, enabled).apply();
    }

    public void setNeedSelectExam(boolean need) {
        preferences.edit().putBoolean(KEY_NEED_SELECT_EXAM, need).apply();
    }
}
