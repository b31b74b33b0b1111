package com.torberia.ali.patch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 热修复补丁信息,0表示没有加载补丁
 */
public class PatchInfo {
    private final SharedPreferences preferences;

    public PatchInfo(Context context) {
        preferences = context.getSharedPreferences("patch_info", Context.MODE_PRIVATE);
    }

    public int getPatchVersion() {
        return preferences.getInt("patch_version", 0);
    }
}
