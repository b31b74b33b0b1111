/*
 * Handles each start intent on IntentService's worker thread. It first shows an in-progress
 * notification. If Wi-Fi info is available, it records the current BSSID when auto-collect is on
 * and the SSID is one of the two campus networks. It then logs in through PortalApi only when a
 * username and server address are set and auto-login or auto-reconnect is enabled. Every path ends
 * in notifyStatus.
 */
package com.torberia.whutwlan.plugin;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.torberia.countdown.exception.CountdownException;
import com.torberia.whutwlan.NetworkChangeReceiver;
import com.torberia.whutwlan.WifiLoginActivity;
import com.torberia.whutwlan.portal.PortalApi;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.collect.WifiCollectSettings;
import com.torberia.whutwlan.collect.WifiCollector;

public class AutoPortalService extends IntentService {
    public AutoPortalService() {
        super("auto_portal");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("IntentService", "start");
        PortalSettings settings = new PortalSettings(this);
        NetworkChangeReceiver.showNotification(this, false, "正在检测网络环境", null);
        WifiInfo info = WifiCollector.getWifiInfo(this);
        // A null result skips both collection and login.
        if (info == null)
            notifyStatus(settings);
        else {
            // getConnectionInfo is given the context here, and Android's WifiInfo.getSSID wraps
            // UTF-8 SSIDs in double quotes, hence the escaped quotes in both comparisons.
            if (new WifiCollectSettings(this).isAutoCollect() && (info.getSSID().equals("\"WHUT-WLAN\"") || info.getSSID().equals("\"WHUT-WLAN-DORM\"")))
                WifiCollector.record(this, info.getBSSID());

            // Missing credentials or server address means there is nothing to log in with.
            if (settings.getCardNo().equals("") || settings.getServerAddress(false).equals(""))
                notifyStatus(settings);
            else if (!settings.isAutoLoginEnabled() && !settings.isAutoReconnectEnabled()) //do not manage
                notifyStatus(settings);
            else {
                loginAndNotify(settings);
                notifyStatus(settings);
            }
        }
    }

    /**
     * Only cancels the notification shown by NetworkChangeReceiver. The settings argument is not
     * read.
     */
    private void notifyStatus(PortalSettings settings) {
        NetworkChangeReceiver.cancelNotification(this);
    }

    private void loginAndNotify(PortalSettings settings) {
        try {
            String result = PortalApi.login(true, this, settings.getCardNo(), settings.getCardPwd());
            // These three results call for user action, so their notification opens
            // WifiLoginActivity with "send" set to true. Any other result is shown without an
            // action.
            switch (result) {
                case "用户名错误":
                case "校园网未设置":
                case "密码错误":
                    Intent intent = new Intent(this, WifiLoginActivity.class);
                    intent.putExtra("send", true);
                    NetworkChangeReceiver.showNotification(this, true, result + ",点击设置", intent);
                    break;
                default:
                    NetworkChangeReceiver.showNotification(this, true, result, null);
                    break;
            }
        } catch (CountdownException e) {
            e.printStackTrace();
        }
    }


}
