package com.torberia.whutwlan.portal;

import android.content.Context;
import android.net.Uri;

import com.torberia.countdown.exception.CountdownException;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.whutwlan.bean.AuthParams;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.setting.PortalHeaderSelectThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 校园网认证服务器的接口：认证本机、替别人的设备认证、生成求助链接、检测是否已能上网。
 * 认证请求与 PortalHeaderSelectThread 相同（POST action=login ... &ajax=1，按选中的请求头算法带 User-Agent），
 * 返回给界面的是中文结果；替别人认证时返回 PORTAL_* 结果码。
 */
public class PortalApi {
    public static final String PORTAL_URL = PortalHeaderSelectThread.PORTAL_URL;
    /** 上网检测地址：能上网时返回 204，未认证时被认证服务器拦截并重定向到认证页 */
    public static final String CHECK_URL = "http://connect.example/generate_204";
    /** 求助链接，由 HelpOthersActivity 打开 */
    public static final String HELP_URL = "http://portal.example/help";

    public static final String RESULT_ONLINE = "网络畅通";
    public static final String RESULT_SUCCESS = "认证成功";
    public static final String RESULT_ERR_PWD = "密码错误";
    public static final String RESULT_ERR_USER = "用户名错误";
    public static final String RESULT_NOT_SET = "校园网未设置";

    /**
     * 认证过程中的状态文字（如桌面插件上显示）
     */
    public interface StatusListener {
        void setStatusText(String text);
    }

    /**
     * 一次认证请求：表单参数和 User-Agent
     */
    public static class AuthRequest {
        final boolean checkOnline;
        final String params;
        final String userAgent;
        final StatusListener listener;

        AuthRequest(boolean checkOnline, String params, String userAgent, StatusListener listener) {
            this.checkOnline = checkOnline;
            this.params = params;
            this.userAgent = userAgent;
            this.listener = listener;
        }
    }

    private final Context context;
    private final StatusListener listener;

    private PortalApi(Context context, StatusListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static PortalApi getInstance(Context context, StatusListener listener) {
        return new PortalApi(context, listener);
    }

    /**
     * @param checkOnline 为 true 时先检测是否已能上网，已能上网则不再认证
     */
    public static AuthRequest buildAuthRequest(boolean checkOnline, Context context, String username, String password) throws CountdownException {
        return buildAuthRequest(null, checkOnline, context, username, password);
    }

    private static AuthRequest buildAuthRequest(StatusListener listener, boolean checkOnline, Context context, String username, String password) throws CountdownException {
        if (username == null || username.equals("") || password == null || password.equals("")) {
            throw new CountdownException(RESULT_NOT_SET);
        }
        String params = "action=login&username=" + encode(username) + "&password=" + encode(password) + "&ajax=1";
        return new AuthRequest(checkOnline, params, userAgentOf(new PortalSettings(context)), listener);
    }

    /**
     * 提交认证，返回中文结果：网络畅通 / 认证成功 / 密码错误 / 用户名错误 / 网络异常... / 认证失败:应答
     */
    public static String authenticate(AuthRequest request) throws CountdownException {
        if (request.checkOnline) {
            status(request.listener, "正在检测网络");
            if (isOnline()) return RESULT_ONLINE;
        }
        status(request.listener, "正在认证");
        String response;
        try {
            response = post(PORTAL_URL, request.params, request.userAgent);
        } catch (IOException e) {
            e.printStackTrace();
            return "网络异常，请确认已连接校园网";
        }
        if (response.contains("login_ok")) return RESULT_SUCCESS;
        if (response.contains("已在线") || response.contains("already online")) return RESULT_ONLINE;
        if (response.contains("E2553") || response.contains("Password is error") || response.contains("密码错误"))
            return RESULT_ERR_PWD;
        if (response.contains("E2531") || response.contains("User not found") || response.contains("用户不存在"))
            return RESULT_ERR_USER;
        return "认证失败:" + response;
    }

    public static String login(boolean checkOnline, Context context, String username, String password) throws CountdownException {
        return login(null, checkOnline, context, username, password);
    }

    public static String login(StatusListener listener, boolean checkOnline, Context context, String username, String password) throws CountdownException {
        try {
            return authenticate(buildAuthRequest(listener, checkOnline, context, username, password));
        } catch (CountdownException e) {
            if (RESULT_NOT_SET.equals(e.getMessage())) return RESULT_NOT_SET;
            throw e;
        }
    }

    /**
     * 用自己的账号为求助者的设备认证（参数来自求助链接）。
     * 返回 PORTAL_SUCCESS / PORTAL_LOGOUT（账号在其它位置在线）/ PORTAL_ERR_PWD / PORTAL_ERR_CARDNO /
     * PORTAL_ERR_REGION（求助者不在校园网或链接已失效），其它情况返回服务器的应答
     *
     * @param anonymous 匿名认证：不把自己的姓名告诉求助者
     * @param raw       求助者被重定向到的原始认证页地址
     * @param cardNo    求助者的卡号
     */
    public static String login(boolean anonymous, String raw, String cardNo, String username, String password, AuthParams params) throws CountdownException {
        String body = "action=login&username=" + encode(username) + "&password=" + encode(password)
                + "&ac_id=" + encode(params.acId) + "&user_ip=" + encode(params.ip)
                + "&nas_ip=" + encode(params.switchIp) + "&user_mac=" + encode(params.mac)
                + "&help_user=" + encode(cardNo) + "&anonymous=" + (anonymous ? 1 : 0)
                + "&raw=" + encode(raw) + "&ajax=1";
        String response;
        try {
            response = post(PORTAL_URL, body, null);
        } catch (IOException e) {
            e.printStackTrace();
            throw new CountdownException("网络异常，请检查网络连接");
        }
        if (response.contains("login_ok")) return "PORTAL_SUCCESS";
        if (response.contains("E2620") || response.contains("已在其它位置")) return "PORTAL_LOGOUT";
        if (response.contains("E2553") || response.contains("Password is error") || response.contains("密码错误"))
            return "PORTAL_ERR_PWD";
        if (response.contains("E2531") || response.contains("User not found") || response.contains("用户不存在"))
            return "PORTAL_ERR_CARDNO";
        if (response.contains("E2833") || response.contains("漫游")) return "PORTAL_ERR_REGION";
        return response;
    }

    /**
     * 生成求助链接：本机须连着校园网且尚未认证，认证页重定向地址中的 mac、ip 等参数放进链接
     *
     * @param withName 为 true 时带上自己的姓名和性别
     */
    public String createSeekHelpUrl(String cardNo, boolean withName) throws CountdownException {
        status(listener, "正在生成求助链接");
        String location;
        try {
            HttpURLConnection connection = open(CHECK_URL);
            try {
                connection.setInstanceFollowRedirects(false);
                int code = connection.getResponseCode();
                if (code == 204) throw new CountdownException("已能上网，无需求助");
                location = connection.getHeaderField("Location");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new CountdownException("网络异常");
        }
        if (location == null) throw new CountdownException("未获取到认证页地址");
        Uri portal = Uri.parse(location);
        String mac = portal.getQueryParameter("mac");
        String userIp = portal.getQueryParameter("wlanuserip");
        String nasIp = portal.getQueryParameter("wlanacip");
        String acId = portal.getQueryParameter("ac_id");
        if (mac == null || userIp == null || nasIp == null || acId == null) {
            throw new CountdownException("认证页地址缺少参数");
        }
        String name = "";
        String gender = "0";
        StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
        if (withName && stuInfo != null) {
            name = stuInfo.getName();
            gender = String.valueOf(stuInfo.getGender());
        }
        return Uri.parse(HELP_URL).buildUpon()
                .appendQueryParameter("mac", mac)
                .appendQueryParameter("nas_ip", nasIp)
                .appendQueryParameter("user_ip", userIp)
                .appendQueryParameter("ac_id", acId)
                .appendQueryParameter("name", name)
                .appendQueryParameter("gender", gender)
                .appendQueryParameter("user", cardNo)
                .appendQueryParameter("raw", location)
                .build().toString();
    }

    /**
     * 检测本机是否已能上网（检测地址返回 204）
     */
    public static boolean isOnline(Context context) {
        return isOnline();
    }

    private static boolean isOnline() {
        try {
            HttpURLConnection connection = open(CHECK_URL);
            try {
                connection.setInstanceFollowRedirects(false);
                return connection.getResponseCode() == 204;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static void status(StatusListener listener, String text) {
        if (listener != null) listener.setStatusText(text);
    }

    private static String userAgentOf(PortalSettings settings) {
        int function = settings.getSelectedFunction();
        String[] agents = PortalHeaderSelectThread.USER_AGENTS;
        return function < agents.length ? agents[function] : settings.getUserAgent();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    public static String post(String url, String body, String userAgent) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (userAgent != null && !userAgent.equals("")) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // 认证服务器拒绝了请求（如不接受所带的请求头）
                throw new ProtocolException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
