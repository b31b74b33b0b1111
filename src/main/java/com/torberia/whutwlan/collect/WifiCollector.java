package com.torberia.whutwlan.collect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.torberia.bus.commen.FileDownloader;
import com.torberia.whutwlan.config.PortalSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 采集校园网热点（BSSID），上报给采集服务器，实验室里可查看汇总
 */
public class WifiCollector {
    private static final String RECORD_URL = "https://web.collector.example/log/wifi/add";

    /**
     * 当前连着的 Wi-Fi；未连 Wi-Fi 时为 null
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) return null;
        WifiInfo info = manager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) return null;
        return info;
    }

    /**
     * 上报一个 BSSID（在调用者的线程上同步发送）
     */
    public static void record(Context context, String bssid) {
        try {
            String params = "bssid=" + URLEncoder.encode(bssid == null ? "" : bssid, "UTF-8")
                    + "&card_no=" + URLEncoder.encode(new PortalSettings(context).getCardNo(), "UTF-8");
            String response = new FileDownloader(RECORD_URL, params).download();
            Log.d("WifiCollector", "record " + bssid + "|" + response);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
