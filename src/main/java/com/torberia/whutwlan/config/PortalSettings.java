package com.torberia.whutwlan.config;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebSettings;

import com.torberia.whutwlan.bean.AuthParams;
import com.torberia.whutwlan.plugin.Portal_4x1_WidgetProvider;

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
    private static final String KEY_USED_COST = "used_cost";
    private static final String KEY_USED_BYTE = "used_byte";
    private static final String KEY_STATS_TIME = "stats_time";
    private static final String KEY_TIPS = "tips";
    private static final String KEY_WIDGET_TIP_COUNT = "widget_tip_count";
    private static final String KEY_WIDGET_1X1 = "widget_1x1";
    private static final String KEY_STATUS_CHECK = "status_check";
    private static final String KEY_SERVER_ADDRESS = "server_address";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_AUTO_RECONNECT = "auto_reconnect";
    private static final String KEY_CUSTOM_IP = "custom_portal_ip";
    private static final String KEY_CUSTOM_MAC = "custom_portal_mac";
    private static final String KEY_CUSTOM_AC_ID = "custom_portal_ac_id";
    private static final String KEY_CUSTOM_SWITCH_IP = "custom_portal_switch_ip";

    /** 小贴士的默认内容，推送可用 “|” 分隔的 tips 设置项替换 */
    private static final String DEFAULT_TIPS = "连上 WHUT-WLAN 后点一下按钮即可认证|认证遇到困难时可以生成求助链接，请好友帮你认证|添加桌面插件，不打开掌理也能一键认证";

    private SharedPreferences preferences;
    private Context context;

    public PortalSettings(Context context) {
        this.context = context.getApplicationContext();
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

    /**
     * 实验室里设置的自定义认证参数；没有设置（或已清空）时返回 null
     */
    public AuthParams load() {
        String ip = preferences.getString(KEY_CUSTOM_IP, "");
        if (ip.equals("")) return null;
        return new AuthParams(preferences.getString(KEY_CUSTOM_MAC, ""), ip,
                preferences.getString(KEY_CUSTOM_SWITCH_IP, ""), preferences.getString(KEY_CUSTOM_AC_ID, ""));
    }

    public void save(AuthParams params) {
        preferences.edit().putString(KEY_CUSTOM_IP, params.ip)
                .putString(KEY_CUSTOM_MAC, params.mac)
                .putString(KEY_CUSTOM_AC_ID, params.acId)
                .putString(KEY_CUSTOM_SWITCH_IP, params.switchIp)
                .apply();
    }

    /**
     * 本月已用费用、流量和统计时间，由推送的设置项更新（见 save(key, value, type)）
     */
    public String getUsedCost() {
        return preferences.getString(KEY_USED_COST, "0分");
    }

    public String getUsedByte() {
        return preferences.getString(KEY_USED_BYTE, "0M");
    }

    public String getStatsTime() {
        return preferences.getString(KEY_STATS_TIME, "");
    }

    public String[] getTips() {
        return preferences.getString(KEY_TIPS, DEFAULT_TIPS).split("\\|");
    }

    /**
     * 提示添加桌面插件的次数
     */
    public int getWidgetTipCount() {
        return preferences.getInt(KEY_WIDGET_TIP_COUNT, 0);
    }

    public void setWidgetTipCount(int count) {
        preferences.edit().putInt(KEY_WIDGET_TIP_COUNT, count).apply();
    }

    /**
     * 旧版的 1x1 插件，本版已没有，只记着是否用过
     */
    public boolean hasWidget1x1() {
        return preferences.getBoolean(KEY_WIDGET_1X1, false);
    }

    public boolean hasWidget4x1() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return false;
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, Portal_4x1_WidgetProvider.class));
        return ids != null && ids.length > 0;
    }

    /**
     * 记下需要重新检查认证状态（插件更新时）
     */
    public void requestStatusCheck(boolean check) {
        preferences.edit().putBoolean(KEY_STATUS_CHECK, check).apply();
    }

    /**
     * 认证服务器地址
     *
     * @param withScheme 为 true 时带上 http://
     */
    public String getServerAddress(boolean withScheme) {
        String address = preferences.getString(KEY_SERVER_ADDRESS, "172.30.16.34");
        return withScheme && !address.equals("") ? "http://" + address : address;
    }

    public boolean isAutoLoginEnabled() {
        return preferences.getBoolean(KEY_AUTO_LOGIN, true);
    }

    public boolean isAutoReconnectEnabled() {
        return preferences.getBoolean(KEY_AUTO_RECONNECT, false);
    }
}
