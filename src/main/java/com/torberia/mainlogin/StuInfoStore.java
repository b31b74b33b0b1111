/*
 * Persists one StuInfo as a Gson JSON string under the "STUINFO" key of the inherited prefs. An
 * empty string means no user: clearStuInfo writes "" instead of removing the key, and getStuInfo
 * returns null for "", which the login and splash code checks.
 */
package com.torberia.mainlogin;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberia.bus.commen.PreferenceStore;

/**
 * 用户登录信息的持久化保存类
 */
public class StuInfoStore extends PreferenceStore {

    private static final String KEY_STU_INFO = "STUINFO";

    public StuInfoStore(Context context) {
        super(context);
    }

    @Override
    public void clear() {
        clearStuInfo();
    }

    public void saveStuInfo(StuInfo stuInfo) {
        String stuInfoJsonString = new com.google.gson.Gson().toJson(stuInfo);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_STU_INFO, stuInfoJsonString);
        // apply updates the in-memory prefs at once and writes to disk asynchronously, so a later
        // getStuInfo already sees the new value.
        editor.apply();
    }

    public StuInfo getStuInfo() {
        String studentInfoJsonString = prefs.getString(KEY_STU_INFO, "");
        if (studentInfoJsonString.equals("")) {
            return null;
        } else {
            return new com.google.gson.Gson().fromJson(studentInfoJsonString, StuInfo.class);
        }
    }

    public void clearStuInfo() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_STU_INFO, "");
        editor.apply();
    }
}
