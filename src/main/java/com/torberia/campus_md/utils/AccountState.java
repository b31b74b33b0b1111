package com.torberia.campus_md.utils;

import android.content.Context;

/**
 * 账号状态：登录状态即 SettingsPrefs 中的登录状态，另存开发者选项中的连接日志开关
 */
public class AccountState extends SettingsPrefs {

    private static final String CONNECT_LOG_STATE = "connect_log_state";

    public AccountState(Context context) {
        super(context);
    }

    /**
     * 未登录时需要先登录
     */
    public boolean isLoginRequired() {
        return !isLoggedIn();
    }

    public boolean isConnectLogEnabled() {
        return sharedPreferences.getBoolean(CONNECT_LOG_STATE, false);
    }

    public void setConnectLogEnabled(boolean enabled) {
        sharedPreferences.edit().putBoolean(CONNECT_LOG_STATE, enabled).apply();
    }
}
