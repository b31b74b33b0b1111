package com.torberia.extraapps.plugin.model;

import android.net.Uri;

import com.torberia.countdown.exception.CountdownException;

import org.json.JSONObject;

/**
 * 要启动的插件（另一个 APK），来自启动地址，如
 * torberia://plugin?package=com.example.plugin&name=插件&version_code=3&auto_launch=1；
 * 名称、版本、说明和下载地址可再由 api.example/member/get_detail 补全（update）
 */
public class PluginInfo {
    private String packageName;
    private String name;
    private int versionCode;
    private String versionName = "";
    private String description = "";
    private String downloadUrl;
    private boolean autoLaunch;
    private boolean initialized = false;

    public PluginInfo(Uri uri) throws CountdownException {
        if (uri == null) throw new CountdownException("缺少插件参数");
        packageName = uri.getQueryParameter("package");
        if (packageName == null || packageName.equals("")) throw new CountdownException("缺少插件包名");
        name = valueOf(uri, "name", packageName);
        versionCode = Integer.parseInt(valueOf(uri, "version_code", "0"));
        downloadUrl = valueOf(uri, "url", "");
        String auto = valueOf(uri, "auto_launch", "0");
        autoLaunch = auto.equals("1") || auto.equalsIgnoreCase("true");
    }

    private static String valueOf(Uri uri, String key, String defaultValue) {
        String value = uri.getQueryParameter(key);
        return value == null || value.equals("") ? defaultValue : value;
    }

    /**
     * 用服务器返回的插件详情更新（data 对象）
     */
    public void update(JSONObject data) {
        name = data.optString("name", name);
        versionName = data.optString("version_name", versionName);
        versionCode = data.optInt("version_code", versionCode);
        description = data.optString("description", description);
        downloadUrl = data.optString("download_url", downloadUrl);
        initialized = true;
    }

    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getName() {
        return name;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
