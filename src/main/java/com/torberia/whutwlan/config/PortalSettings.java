package com.torberia.whutwlan.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * 校园网认证的设置：账号密码、各开关、认证请求头算法。
 * 每次 new 一个实例即读写同一份 SharedPreferences。
 */
public class PortalSettings {
    private static final String PREF_NAME = "whutwlan_portal";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_DORM = "dorm";
    private static final String KEY_DORM_ACCOUNT = "dorm_account";
    private static final String KEY_TEACHING = "teaching";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_NOTIFICATION = "notification";
    private static final String KEY_SSID_LIMIT = "ssid_limit";
    private static final String KEY_SCREEN_OFF_LIMIT = "screen_off_limit";
    private static final String KEY_FUNCTION = "header_function";
    private static final String KEY_USER_AGENT = "header_user_agent";

    private SharedPreferences preferences;

    public PortalSettings(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 校园网账号，即一卡通卡号
     */
    public String getCardNo() {
        return preferences.getString(KEY_ACCOUNT, "");
    }

    public void setAccount(String account) {
        preferences.edit().putString(KEY_ACCOUNT, account).apply();
    }

    /**
     * 校园网密码，即一卡通（图书馆）密码
     */
    public String getCardPwd() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    public boolean isDorm() {
        return preferences.getBoolean(KEY_DORM, true);
    }

    public void setDorm(boolean dorm) {
        preferences.edit().putBoolean(KEY_DORM, dorm).apply();
    }

    /**
     * 宿舍网与教学区共用同一校园网账号，开启宿舍认证时记下已启用。
     */
    public void enableDormAccount() {
        preferences.edit().putBoolean(KEY_DORM_ACCOUNT, true).apply();
    }

    public boolean isTeaching() {
        return preferences.getBoolean(KEY_TEACHING, true);
    }

    public void setTeaching(boolean teaching) {
        preferences.edit().putBoolean(KEY_TEACHING, teaching).apply();
    }

    public boolean isVibrate() {
        return preferences.getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrate(boolean vibrate) {
        preferences.edit().putBoolean(KEY_VIBRATE, vibrate).apply();
    }

    public boolean isNotification() {
        return preferences.getBoolean(KEY_NOTIFICATION, false);
    }

    public void setNotification(boolean notification) {
        preferences.edit().putBoolean(KEY_NOTIFICATION, notification).apply();
    }

    public boolean isSsidLimit() {
        return preferences.getBoolean(KEY_SSID_LIMIT, true);
    }

    public void setSsidLimit(boolean ssidLimit) {
        preferences.edit().putBoolean(KEY_SSID_LIMIT, ssidLimit).apply();
    }

    public boolean isScreenOffLimit() {
        return preferences.getBoolean(KEY_SCREEN_OFF_LIMIT, false);
    }

    public void setScreenOffLimit(boolean screenOffLimit) {
        preferences.edit().putBoolean(KEY_SCREEN_OFF_LIMIT, screenOffLimit).apply();
    }

    /**
     * 认证请求头算法的序号，0~4
     */
    public int getSelectedFunction() {
        return preferences.getInt(KEY_FUNCTION, 0);
    }

    public void setSelectedFunction(int function) {
        preferences.edit().putInt(KEY_FUNCTION, function).apply();
    }

    /**
     * 算法4：使用本机浏览器的 User-Agent，这里取出并保存
     */
    public void applyHeader(Context context) {
        String userAgent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            userAgent = System.getProperty("http.agent", "");
        }
        preferences.edit().putString(KEY_USER_AGENT, userAgent).apply();
    }

    public String getUserAgent() {
        return preferences.getString(KEY_USER_AGENT, "");
    }

    /**
     * 推送下发的设置项，type 为 string / int / long / float / boolean
     */
    public void save(String key, String value, String type) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (type) {
            case "int":
                editor.putInt(key, Integer.parseInt(value));
                break;
            case "long":
                editor.putLong(key, Long.parseLong(value));
                break;
            case "float":
                editor.putFloat(key, Float.parseFloat(value));
                break;
            case "boolean":
                editor.putBoolean(key, Boolean.parseBoolean(value));
                break;
            default:
                editor.putString(key, value);
                break;
        }
        editor.apply();
    }
}
