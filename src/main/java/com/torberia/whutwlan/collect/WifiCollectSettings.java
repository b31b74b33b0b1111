package com.torberia.whutwlan.collect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 热点采集的开关，默认关闭（可由推送的设置项打开，见 PortalSettings.save(key, value, type)）
 */
public class WifiCollectSettings {
    private static final String KEY_AUTO_COLLECT = "auto_collect";

    private SharedPreferences preferences;

    public WifiCollectSettings(Context context) {
        preferences = context.getSharedPreferences("whutwlan_portal", Context.MODE_PRIVATE);
    }

    public boolean isAutoCollect() {
        return preferences.getBoolean(KEY_AUTO_COLLECT, false);
    }
}
