package com.torberia.bus.commen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 各类本地存储的基类：所有子类共用同一个 SharedPreferences 文件，
 * prefs、preferences、sharedPreferences 指向同一对象
 */
public class PreferenceStore {
    private static final String PREFS_NAME = "bus_store";

    protected final SharedPreferences sharedPreferences;
    protected final SharedPreferences preferences;
    protected final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferences = sharedPreferences;
        prefs = sharedPreferences;
    }

    /**
     * 清除本存储的数据，由子类实现
     */
    public void clear() {
    }

    /**
     * 清除全部数据，由子类实现
     */
    public void clearAll() {
    }

    /**
     * 恢复默认值，由子类实现
     */
    public void refresh() {
    }
}
