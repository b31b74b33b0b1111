package com.torberia.bus.commen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torberia.bus.main.R;

/**
 * 通知渠道：应用启动时创建，各处通知都发到这个渠道
 */
public class NotificationChannels {
    public static final String CHANNEL_ID = "push";

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "掌理通知",
                    NotificationManager.IMPORTANCE_DEFAULT);
            getManager(context).createNotificationChannel(channel);
        }
    }

    public static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 前台服务用的常驻通知
     *
     * @param id            通知编号
     * @param contentIntent 点击通知时的操作，可为 null
     */
    public static Notification buildForegroundNotification(int id, Context context, String title, String text,
                                                           PendingIntent contentIntent) {
        init(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
