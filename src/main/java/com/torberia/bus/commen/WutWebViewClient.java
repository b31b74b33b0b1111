package com.torberia.bus.commen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.torberia.mainlogin.StuInfo;

import java.io.File;
import java.util.Locale;

/**
 * 掌理网页的 WebViewClient：记录当前地址，http/https/file 页面在本 WebView 中打开，
 * 其它协议交给系统处理
 */
public class WutWebViewClient extends WebViewClient {
    private static final String TAG = "WutWebViewClient";

    /** 掌理自己的网页所在的域名，JS 接口只对这些页面开放 */
    private static final String[] TRUSTED_HOSTS = {"campusapp.example", "campus-app.example",
            "campusnews.example", "campus.example", "app.example", "campuspaper.example",
            "campuspaper-alt.example", "devteam.example", "whut.edu.cn"};

    private final Activity activity;
    private String currentUrl;
    private StuInfo stuInfo;

    public WutWebViewClient(String url, Activity activity) {
        this.currentUrl = url;
        this.activity = activity;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setStuInfo(StuInfo stuInfo) {
        this.stuInfo = stuInfo;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return true;
        }
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
            currentUrl = url;
            return false;
        }
        try {
            // 启动第三方应用（无法识别则忽略）
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.d(TAG, "no app for " + url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        currentUrl = url;
    }

    /**
     * 地址中的主机名（小写），取不到时为空串
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host.toLowerCase(Locale.US);
    }

    /**
     * 本地页面或掌理自己域名下的页面
     */
    public static boolean isSafeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("file:///")) {
            return true;
        }
        String host = getHost(url);
        for (String trusted : TRUSTED_HOSTS) {
            if (host.equals(trusted) || host.endsWith("." + trusted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 递归删除文件或目录（如网页缓存目录）
     */
    public static void deleteDir(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        file.delete();
    }
}
