// Stand-in for the old Sina Weibo Android SDK 2.x (com.weibo.sdk.android.Weibo): holds the app key and redirect URL, talks to no server.
package com.weibo.sdk.android;

public class Weibo {
    private static Weibo instance;
    private String appKey;
    private String redirectUrl;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        instance.redirectUrl = redirectUrl;
        return instance;
    }
}
