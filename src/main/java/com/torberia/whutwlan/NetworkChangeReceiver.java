/*
 * Reacts to connectivity broadcasts by starting AutoPortalService when Wi-Fi is connected and the
 * user's PortalSettings allow it. It also listens for its own custom action, which lets whoever
 * registered it make it unregister itself. createIntentFilter and createWifiChangeIntent supply
 * the two halves of that pairing. The static helpers post and clear the auto-authentication
 * notification.
 */
package com.torberia.whutwlan;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.NotificationChannels;
import com.torberia.bus.commen.ServiceUtils;
import com.torberia.bus.main.R;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.collect.WifiCollector;
import com.torberia.whutwlan.plugin.AutoPortalService;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Builds the custom broadcast that makes a receiver registered at runtime unregister itself
     * when it carries to_exit equal to 1.
     */
    public static Intent createWifiChangeIntent() {
        Intent intent = new Intent("com.torberia.whutwlan.wifichange");
        intent.putExtra("to_exit", 1);
        return intent;
    }

    public NetworkChangeReceiver() {
        Log.e("NetworkChangeReceiver", "newInstance");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断是否为程序关闭的广播
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals("com.torberia.whutwlan.wifichange")) {
            // unregisterReceiver applies only to receivers registered through registerReceiver on
            // that context. The return skips the rest, so the exit broadcast never triggers
            // authentication.
            if (intent.getIntExtra("to_exit", 0) == 1) {
                context.unregisterReceiver(this);
                return;
            }
        }
        if (FileDownloader.isWifiConnected(context)) {
            PortalSettings settings = new PortalSettings(context);

            // 后台自动认证功能
            WifiInfo wifiInfo = WifiCollector.getWifiInfo(context);
            if (wifiInfo != null) {
                // 开启了锁屏下不自动认证
                if (settings.isScreenOffLimit()) {
                    PowerManager manager = (PowerManager) context
                            .getSystemService(Context.POWER_SERVICE);
                    // Defaults to true, so without a PowerManager the locked-screen check never
                    // blocks authentication.
                    boolean isInteractive = true;
                    if (manager != null) {
                        // isInteractive exists from API 20; older versions fall back to
                        // isScreenOn.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            isInteractive = manager.isInteractive();
                        } else {
                            isInteractive = manager.isScreenOn();
                        }
                    }
                    if (!isInteractive) {
                        return;
                    }
                }

                if (settings.isSsidLimit()) {// 开启了只连自己校区网络的功能
                    // WifiInfo wraps SSIDs in double quotes, hence the quoted literals. With
                    // campus-only on, the dormitory network needs isDorm, the main network
                    // needs isTeaching, and any other SSID stops here.
                    if (wifiInfo.getSSID().equals("\"WHUT-WLAN-DORM\"")) {
                        if (!settings.isDorm()) {
                            return;
                        }
                    } else if(wifiInfo.getSSID().equals("\"WHUT-WLAN\"")) {
                        if (!settings.isTeaching()) {
                            return;
                        }
                    } else {
                        return;
                    }
                }

                if (settings.isNotification()) {
                    Toast.makeText(context, "NetworkChange "
                                    + wifiInfo.getSSID() + "|"
                                    + formatIpAddress(wifiInfo.getIpAddress())
                            , Toast.LENGTH_SHORT).show();
                }
                Log.e("wlan", "onReceive|");
                // Checked by class name, so a second connectivity broadcast does not start the
                // service again while it is still running.
                if (!ServiceUtils.isServiceRunning(context, "com.torberia.whutwlan.plugin.AutoPortalService")) {
                    context.startService(new Intent(context, AutoPortalService.class));
                }
                // Only matters for ordered broadcasts, where it passes a success code to the next
                // receiver or the final result receiver.
                setResultCode(Activity.RESULT_OK);
            }
        }
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.torberia.whutwlan.wifichange");
        return filter;
    }

    /**
     * The int holds the address with its lowest byte first, so each octet is shifted down and
     * masked in turn. For example, 0x0100A8C0 gives 192.168.0.1.
     */
    private static String formatIpAddress(int ip) {
        return (ip & 255) + "." + (ip >> 8 & 255) + "."
                + (ip >> 16 & 255) + "." + (ip >> 24 & 255) ;
    }

    public static void showNotification(Context context, boolean isTry,
                                        String text, Intent i) {
        PortalSettings settings = new PortalSettings(context);
        // Posts when notices are enabled in settings, or whenever isTry is set regardless of that
        // setting.
        if (settings.isNotification() || isTry) {
            NotificationManager manager = NotificationChannels.getManager(context);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(),
                    R.mipmap.ic_launcher));
            builder.setContentTitle("校园网自动认证");
            builder.setContentText(text);
            builder.setAutoCancel(true);
            // A given intent opens an activity on tap. With no intent and isTry set, tapping
            // restarts AutoPortalService instead. Otherwise the notification has no tap action.
            if (i != null) {
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context,
                                0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            } else if (isTry){
                builder.setContentIntent(PendingIntent.getService(context,
                        0,
                        new Intent(context,
                                AutoPortalService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // The tag "wifi" with id 2 for attempts and id 1 otherwise keeps the two kinds apart;
            // cancelNotification clears only id 1.
            manager.notify("wifi", isTry ? 2 : 1, builder.build());
        }
    }

    public static void cancelNotification(Context context) {
        NotificationChannels.getManager(context).cancel("wifi", 1);
    }
}
