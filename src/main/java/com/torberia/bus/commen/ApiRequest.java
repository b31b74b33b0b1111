package com.torberia.bus.commen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 掌理接口请求：http://api.campusapp.example/{module}/{action}?{params}
 * 所有请求都在调用线程中同步进行，失败时返回 null
 */
public class ApiRequest {
    private static final String TAG = "ApiRequest";
    private static final String BASE_URL = "http://api.campusapp.example/";
    private static final String TOKEN = "YOUR_API_TOKEN";
    private static final int TIMEOUT = 10000;

    private final String url;
    private final String params;

    public ApiRequest(String url) {
        this.url = url;
        this.params = "";
    }

    public ApiRequest(String module, String action) {
        this(module, action, "");
    }

    public ApiRequest(String module, String action, String params) {
        this.url = BASE_URL + module + "/" + action;
        this.params = params == null ? "" : params;
    }

    /**
     * GET 请求，返回响应文本
     *
     * @param withToken 是否附加接口 token
     */
    public String request(boolean withToken) {
        byte[] data = open(buildUrl(params, withToken), null);
        return data == null ? null : toText(data);
    }

    /**
     * POST 请求（表单），参数仍附在地址上
     *
     * @param body 表单内容，如 a=1&b=2
     */
    public String post(String body, boolean withToken) {
        byte[] data = open(buildUrl(params, withToken), body == null ? "" : body);
        return data == null ? null : toText(data);
    }

    /**
     * GET 请求，把响应解码为图片
     */
    public Bitmap fetchBitmap(boolean withToken) {
        byte[] data = open(buildUrl(params, withToken), null);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private String buildUrl(String query, boolean withToken) {
        if (withToken) {
            query = query.length() == 0 ? "token=" + TOKEN : query + "&token=" + TOKEN;
        }
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static byte[] open(String address, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(escape(address)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "HTTP " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            return buffer.toByteArray();
        } catch (IOException e) {
            Log.d(TAG, "request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 同 Android 的 HttpURLConnection：地址中的空格、控制字符和非 ASCII 字符按 UTF-8 转义，其余原样
     */
    private static String escape(String address) throws IOException {
        StringBuilder escaped = new StringBuilder();
        for (byte b : address.getBytes("UTF-8")) {
            if (b <= ' ' || b == 127) {
                escaped.append(String.format("%%%02X", b & 0xff));
            } else {
                escaped.append((char) b);
            }
        }
        return escaped.toString();
    }

    private static String toText(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 设备当前是否有可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 提示网络不可用，可跳转到系统网络设置
     */
    public static void showNetworkDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("网络状况")
                .setMessage("当前网络不可用，是否进行设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
