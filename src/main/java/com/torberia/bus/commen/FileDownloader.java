package com.torberia.bus.commen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.torberia.countdown.exception.CountdownException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用 HTTP 请求与文件下载：有请求体时 POST（表单），否则 GET。
 * 同步方法在调用线程中执行；带回调的方法在新线程中执行，回调也在该线程
 */
public class FileDownloader {
    /** 回调中的错误类型 */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_PARSE = 3;
    public static final int ERROR_FILE = 4;

    private final String url;
    private final String body;
    private Map<String, String> headers = new HashMap<>();
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    public FileDownloader(String url) {
        this(url, null);
    }

    /**
     * @param body 表单内容，如 a=1&b=2；为 null 时发 GET 请求
     */
    public FileDownloader(String url, String body) {
        this.url = url;
        this.body = body;
    }

    /**
     * 登录后调用：此后的请求保存并带上服务器下发的 cookie
     */
    public static void init(Context context) {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    /**
     * 超时（秒）：连接、读取、写入；HttpURLConnection 的写入受读取超时约束
     */
    public void setTimeouts(int connect, int read, int write) {
        connectTimeout = connect * 1000;
        readTimeout = Math.max(read, write) * 1000;
    }

    /**
     * 同步请求，返回响应文本
     *
     * @throws CountdownException 网络错误或 HTTP 状态不是 200，message 可直接提示给用户
     */
    public String request() throws CountdownException {
        HttpURLConnection conn = null;
        try {
            conn = open();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(conn.getInputStream(), buffer, -1, null);
            return new String(buffer.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new CountdownException("网络异常，请稍候再试");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 同步请求，失败时返回 null
     */
    public String download() {
        try {
            return request();
        } catch (CountdownException e) {
            return null;
        }
    }

    /**
     * 异步请求，响应按 JSON 解析
     */
    public void request(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = request();
                } catch (CountdownException e) {
                    callback.onFailure(0, ERROR_NETWORK, e.getMessage());
                    return;
                }
                try {
                    callback.onSuccess(HttpURLConnection.HTTP_OK, new JSONObject(text));
                } catch (JSONException e) {
                    callback.onFailure(HttpURLConnection.HTTP_OK, ERROR_PARSE, "数据解析异常");
                }
            }
        }).start();
    }

    /**
     * 异步请求，返回响应文本
     */
    public void execute(final ResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onSuccess(HttpURLConnection.HTTP_OK, request());
                } catch (CountdownException e) {
                    listener.onFailure(0, ERROR_NETWORK, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 异步下载到 listener 指定的文件
     */
    public void download(final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    listener.onError(0, ERROR_HTTP, "请求地址为空");
                    return;
                }
                File file = listener.getFile(url);
                HttpURLConnection conn = null;
                try {
                    conn = open();
                    long total = conn.getContentLength();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(conn.getInputStream(), out, total, listener);
                    } finally {
                        out.close();
                    }
                    listener.onComplete(0, file);
                } catch (CountdownException e) {
                    listener.onError(0, ERROR_HTTP, e.getMessage());
                } catch (IOException e) {
                    file.delete();
                    listener.onError(0, ERROR_NETWORK, "下载失败，请检查网络");
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private HttpURLConnection open() throws IOException, CountdownException {
        if (url == null) {
            throw new CountdownException("请求地址为空");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (!headers.containsKey("Content-Type")) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new CountdownException("服务器异常(" + code + ")");
        }
        return conn;
    }

    private static void copy(InputStream in, OutputStream out, long total, DownloadListener listener)
            throws IOException {
        byte[] bytes = new byte[8192];
        long done = 0;
        int lastPercent = -1;
        int n;
        try {
            while ((n = in.read(bytes)) != -1) {
                out.write(bytes, 0, n);
                done += n;
                if (listener != null && total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onProgress(0, done, total, percent);
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * 当前是否连着 Wi-Fi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public interface ResultCallback {
        void onSuccess(int status, @NonNull JSONObject jsonObject);

        void onFailure(int status, int errorType, String errorMsg);
    }

    public interface ResponseListener {
        void onSuccess(int status, String response);

        void onFailure(int status, int errorType, String errorMsg);
    }

    /**
     * 下载监听，文件存到应用外部存储的 Download 目录
     */
    public abstract static class DownloadListener {
        private final Context context;
        private final String fileName;

        public DownloadListener(Context context) {
            this(context, null);
        }

        /**
         * @param fileName 保存的文件名，为 null 时取地址的最后一段
         */
        public DownloadListener(Context context, String fileName) {
            this.context = context;
            this.fileName = fileName;
        }

        File getFile(String url) {
            String name = fileName;
            if (name == null || name.length() == 0) {
                name = url.substring(url.lastIndexOf('/') + 1);
                int query = name.indexOf('?');
                if (query >= 0) {
                    name = name.substring(0, query);
                }
                if (name.length() == 0) {
                    name = "download";
                }
            }
            File dir = UriPathResolver.getDownloadDirectory(context, name);
            return new File(dir, name);
        }

        public abstract void onProgress(int id, long currentBytes, long totalBytes, int percent);

        public abstract void onComplete(int id, File file);

        public abstract void onError(int id, int errorCode, String msg);
    }
}
