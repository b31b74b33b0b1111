package com.torberia.whutwlan;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.torberia.bus.commen.NotificationChannels;
import com.torberia.bus.main.R;

import org.json.JSONObject;

/**
 * 处理推送中 module 为 wifi 的消息：通知栏提示，点击打开校园网页面
 */
public class WlanMessageHandler {
    private static final int NOTIFICATION_ID = 294;

    public static void handleMessage(Context context, JSONObject data) {
        String title = data.optString("title", "校园网");
        String content = data.optString("content", "");
        if (content.equals("")) {
            return;
        }
        Intent intent = new Intent(context, WifiMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();
        NotificationChannels.getManager(context).notify(NOTIFICATION_ID, notification);
    }
}
