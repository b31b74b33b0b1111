/*
 * Receives Alibaba push callbacks. Data messages carry JSON that is routed by its module field to
 * the countdown handler, to the WLAN handler, or to a key/value write into portal settings.
 * Notification callbacks only log and record statistics events. A message is acted on only when no
 * student is stored, when it has no user_type, or when its user_type equals the stored student's
 * type. Any parsing or handling failure is caught and logged, so a bad message is dropped. A
 * private helper builds a plain notification that launches a given activity.
 */
package com.torberia.ali.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.torberia.bus.commen.NotificationChannels;
import com.torberia.bus.main.R;
import com.torberia.countdown.CountdownMessageHandler;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.whutwlan.WlanMessageHandler;
import com.torberia.whutwlan.config.PortalSettings;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class MyMessageReceiver extends MessageReceiver {
    public static final String LOG_TAG = "PushReceiver";

    private static final String TIP_TITLE="温馨提示";

    /**
     * Fixed IDs for NotificationManager.notify; posting again with the same ID replaces the
     * notification already shown instead of adding a second one.
     */
    private static final int NOTIFICATION_ID_1 =291;
    private static final int NOTIFICATION_ID_2 =292;
    private static final int NOTIFICATION_ID_3 =293;


    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // The event is logged before any parsing, so malformed messages are still counted.
        AdStatistics.logEvent("other_op","aliMPush.onMessage, msgid="+cPushMessage.getMessageId()+", title="+cPushMessage.getTitle());
        try {
            Log.d(LOG_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
            JSONObject data = new JSONObject(cPushMessage.getContent());
            StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
            // 只处理发给当前用户类型的消息
            if (stuInfo == null || !data.has("user_type") || data.optString("user_type", "不通知").equals(stuInfo.getType())) {
                // getString throws if module is missing, and the catch below handles that; an
                // unknown module falls to default and does nothing.
                switch (data.getString("module")) {
                    case "countdown":
                        CountdownMessageHandler.handleMessage(context, data.getJSONObject("data"));
                        break;
                    case "wifi":
                        WlanMessageHandler.handleMessage(context, data.getJSONObject("data"));
                        break;
                    case "all":
                        JSONObject childObject = data.getJSONObject("data");
                        // Writes one setting. key and value are required, and type falls back to
                        // "string" when absent.
                        new PortalSettings(context)
                                .save(childObject.getString("key"),childObject.getString("value"),childObject.optString("type","string"));
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // This catch covers content that is not JSON, missing required fields and exceptions
            // thrown by the handlers.
            Log.d(LOG_TAG, e.toString());
        }
    }


    @Override
    public void onNotification(Context context,
                               String title,
                               String summary,
                               Map<String, String> extraMap) {
        AdStatistics.logEvent("other_op","aliMPush.onNotification, title="+title+", summary="+summary);
        if (extraMap != null) {
            // Each custom parameter attached to the notification is logged as its own line.
            for (Map.Entry<String, String> u:extraMap.entrySet()) {
                Log.d(LOG_TAG, "@Get diy param : Key=" + u.getKey() + " , Value=" + u.getValue());
            }
        } else {
            Log.d(LOG_TAG, "@收到通知 && 自定义消息为空");
        }
        Log.d(LOG_TAG, "收到一条推送通知 ： " + title);
    }



    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        AdStatistics.logEvent("other_op","aliMPush.onNotificationReceivedInApp, title="+title+", summary="+summary);
        Log.i(LOG_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " +openUrl);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(LOG_TAG, "onNotificationOpened ： " + " : " +title + " : " + summary  + " : " + extraMap);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.d(LOG_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(LOG_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    /**
     * Builds a notification that opens activityClass when tapped. notificationId picks the slot,
     * so a repeated ID overwrites the earlier notification. Request code 0 is used for the
     * PendingIntent.
     */
    private void showNotification(Context context, Class<?> activityClass, String title, String contentTitle, String contentText, int notificationId) {
        NotificationManager manager = NotificationChannels.getManager(context);
        Intent intent = new Intent(context, activityClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        @SuppressWarnings("deprecation")
        Notification notification = new Notification.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(notificationId, notification);
    }

}
