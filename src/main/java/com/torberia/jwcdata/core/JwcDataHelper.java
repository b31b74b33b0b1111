package com.torberia.jwcdata.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的教务处数据:课表JSON、最后一次更新的结果和时间、是否需要重新抓取
 */
public class JwcDataHelper {
    /** 更新失败时结果以此开头,后接错误信息 */
    public static final String ERRMSG_PREFIX = "JWCHELPER_ERRMSG_";
    /** 课表数据的版本 */
    public static final String PLUGIN_VERSION = "1.0";

    private static final String PREFS_NAME = "jwc_data";
    private static final String KEY_CLASS_TABLE = "class_table";
    private static final String KEY_LAST_RESULT = "last_update_result";
    private static final String KEY_LAST_TIME = "last_update_time";
    private static final String KEY_NEED_REFRESH = "need_refresh";

    private final SharedPreferences preferences;

    public JwcDataHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存课表数据,记为一次成功的更新
     */
    public void saveCourseData(String data) {
        preferences.edit()
                .putString(KEY_CLASS_TABLE, data)
                .putString(KEY_LAST_RESULT, "更新成功")
                .putLong(KEY_LAST_TIME, System.currentTimeMillis())
                .putBoolean(KEY_NEED_REFRESH, false)
                .apply();
    }

    /**
     * 记下一次失败的更新
     */
    public void saveUpdateError(String message) {
        preferences.edit()
                .putString(KEY_LAST_RESULT, ERRMSG_PREFIX + message)
                .putLong(KEY_LAST_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * @return 课表数据,没有时为null
     */
    public String getClassTableData() {
        return preferences.getString(KEY_CLASS_TABLE, null);
    }

    public String getLastUpdateResult() {
        return preferences.getString(KEY_LAST_RESULT, "");
    }

    public long getLastUpdateTime() {
        return preferences.getLong(KEY_LAST_TIME, 0);
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public void setNeedRefresh(boolean needRefresh) {
        preferences.edit().putBoolean(KEY_NEED_REFRESH, needRefresh).apply();
    }

    /**
     * 清除课表数据和更新记录
     */
    public void clearData() {
        preferences.edit()
                .remove(KEY_CLASS_TABLE)
                .remove(KEY_LAST_RESULT)
                .remove(KEY_LAST_TIME)
                .apply();
    }
}
