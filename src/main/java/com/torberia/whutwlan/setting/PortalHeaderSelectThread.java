package com.torberia.whutwlan.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.portal.PortalApi;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URLEncoder;

/**
 * 依次用每种请求头算法向认证服务器发起认证，第一个认证成功的算法即保存为选中算法。
 * 发给 handler 的消息：what 为 STATUS_SUCCESS / STATUS_FAIL 时 arg1 是算法序号；
 * what 为 MSG_ERR_RETURN 时 obj 是当前网络状态的描述。认证服务器拒绝某个请求头时，该算法不可用；连不上认证服务器时为未连接校园网。
 */
public class PortalHeaderSelectThread extends Thread {
    public static final String PORTAL_URL = "http://172.30.16.34/include/auth_action.php";

    /**
     * 算法0~3所带的 User-Agent，0 为不带；算法4使用本机浏览器的 User-Agent
     */
    public static final String[] USER_AGENTS = new String[]{
            null,
            "Mozilla/5.0 (Linux; Android 8.0.0; MI 6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.126 Mobile Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.139 Safari/537.36",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 11_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.0 Mobile/15E148 Safari/604.1"
    };

    private Context context;
    private Handler handler;
    private int count;

    public PortalHeaderSelectThread(Context context, Handler handler, int count) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.count = count;
    }

    @Override
    public void run() {
        PortalSettings settings = new PortalSettings(context);
        if (settings.getCardNo().equals("") || settings.getCardPwd().equals("")) {
            sendError("未保存校园网账号");
            return;
        }
        for (int i = 0; i < count; i++) {
            if (isInterrupted()) {
                return;
            }
            if (i == 4) {
                settings.applyHeader(context);
            }
            String response;
            try {
                response = login(settings, i);
            } catch (ProtocolException e) {
                response = e.getMessage(); // 认证服务器拒绝了这个请求头
            } catch (IOException e) {
                e.printStackTrace();
                sendError("未连接校园网");
                return;
            }
            if (isInterrupted()) {
                return;
            }
            if (response.contains("已在线") || response.contains("already online")) {
                sendError("已认证");
                return;
            }
            if (response.contains("login_ok")) {
                settings.setSelectedFunction(i);
                handler.obtainMessage(WifiPortalHeaderSettingActivity.STATUS_SUCCESS, i, 0).sendToTarget();
                return;
            }
            handler.obtainMessage(WifiPortalHeaderSettingActivity.STATUS_FAIL, i, 0).sendToTarget();
        }
    }

    private void sendError(String state) {
        handler.obtainMessage(WifiPortalHeaderSettingActivity.MSG_ERR_RETURN, state).sendToTarget();
    }

    /**
     * 用第 function 种请求头算法提交认证，返回认证服务器的应答
     */
    public static String login(PortalSettings settings, int function) throws IOException {
        String params = "action=login&username=" + URLEncoder.encode(settings.getCardNo(), "UTF-8")
                + "&password=" + URLEncoder.encode(settings.getCardPwd(), "UTF-8") + "&ajax=1";
        String userAgent = function < USER_AGENTS.length ? USER_AGENTS[function] : settings.getUserAgent();
        return PortalApi.post(PORTAL_URL, params, userAgent);
    }
}
