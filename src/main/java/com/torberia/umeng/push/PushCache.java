package com.torberia.umeng.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存收到的自定义推送消息(JSON字符串),下次打开首页时弹出
 */
public class PushCache {
    private static final String PREFS_NAME = "push_cache";
    private static final String KEY_MESSAGE = "message";

    private final SharedPreferences preferences;

    public PushCache(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getCache() {
        return preferences.getString(KEY_MESSAGE, "");
    }

    public void clear() {
        preferences.edit().remove(KEY_MESSAGE).apply();
    }
}
