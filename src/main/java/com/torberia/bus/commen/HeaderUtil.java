package com.torberia.bus.commen;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 掌理接口与网页请求附带的请求头
 */
public class HeaderUtil {

    /**
     * 标明请求来自掌理 Android 客户端
     */
    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Requested-With", "com.torberia.bus.main");
        headers.put("X-Client-Platform", "android");
        return headers;
    }

    /**
     * 掌理自己的网页带上客户端请求头，其它网页没有（返回 null）
     */
    public static Map<String, String> getHeaders(String url, Context context) {
        return WutWebViewClient.isSafeUrl(url) ? getHeaders() : null;
    }
}
