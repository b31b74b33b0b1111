package com.torberia.whutwlan.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前 Wi-Fi 连接的状态
 */
public class WlanInfo {
    private final NetworkInfo networkInfo;

    public WlanInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }

    public NetworkInfo.State getConnectionState() {
        return networkInfo == null ? NetworkInfo.State.UNKNOWN : networkInfo.getState();
    }

    public NetworkInfo.DetailedState getConnectionDetail() {
        return networkInfo == null ? NetworkInfo.DetailedState.IDLE : networkInfo.getDetailedState();
    }
}
