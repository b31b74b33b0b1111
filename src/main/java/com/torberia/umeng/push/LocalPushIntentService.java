package com.torberia.umeng.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torberia.bus.commen.NotificationChannels;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.umeng.model.PopupMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地定时推送:有未读的推送消息时在通知栏提醒,点击进入首页查看
 */
public class LocalPushIntentService extends IntentService {
    public static final String ACTION_LOCAL_PUSH = "com.torberia.umeng.push.TOKEN_LOCALPUSHSERVICE";
    private static final int NOTIFICATION_ID = 300;

    public LocalPushIntentService() {
        super("LocalPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_LOCAL_PUSH.equals(intent.getAction())) {
            return;
        }
        String cache = new PushCache(this).getCache();
        if (TextUtils.isEmpty(cache)) {
            return;
        }
        PopupMessage message;
        try {
            message = new PopupMessage(new JSONObject(cache.trim()));
        } catch (JSONException e) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, BusSquare.class), PendingIntent.FLAG_UPDATE_CURRENT);
        String title = TextUtils.isEmpty(message.getTitle()) ? getString(R.string.app_name) : message.getTitle();
        NotificationChannels.getManager(this).notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, NotificationChannels.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message.getMessage())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
