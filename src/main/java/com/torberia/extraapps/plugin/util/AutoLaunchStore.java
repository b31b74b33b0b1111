package com.torberia.extraapps.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.extraapps.plugin.model.PluginInfo;

/**
 * 每个插件（按包名）是否打开即自动启动
 */
public class AutoLaunchStore {
    private SharedPreferences preferences;

    public AutoLaunchStore(Context context) {
        preferences = context.getSharedPreferences("plugin_auto_launch", Context.MODE_PRIVATE);
    }

    public boolean isAutoLaunch(PluginInfo plugin) {
        return preferences.getBoolean(plugin.getPackageName(), false);
    }

    public void setAutoLaunch(PluginInfo plugin, boolean autoLaunch) {
        preferences.edit().putBoolean(plugin.getPackageName(), autoLaunch).apply();
    }
}
