package com.torberia.campus_md.v3.appcenter;

import android.content.Context;

import com.torberia.bus.commen.PreferenceStore;

/**
 * 应用中心的本地缓存：全部应用和最近使用的应用（JSON 数组文本）
 */
public class AppCenterCache extends PreferenceStore {
    private static final String ALL_APPS = "appcenter_all_apps";
    private static final String USED_APPS = "appcenter_used_apps";

    public AppCenterCache(Context context) {
        super(context);
    }

    public String getAllApps() {
        return sharedPreferences.getString(ALL_APPS, "");
    }

    public void setAllApps(String apps) {
        sharedPreferences.edit().putString(ALL_APPS, apps).apply();
    }

    public String getUsedApps() {
        return sharedPreferences.getString(USED_APPS, "");
    }

    public void setUsedApps(String apps) {
        sharedPreferences.edit().putString(USED_APPS, apps).apply();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().remove(ALL_APPS).remove(USED_APPS).apply();
    }
}
