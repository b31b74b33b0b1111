package com.torberia.countdown;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.torberia.bus.commen.NotificationChannels;
import com.torberia.bus.main.R;
import com.torberia.countdown.data.CountDownPrefs;
import com.torberia.countdown.task.CountDownNotifier;
import com.torberia.countdown.task.SyncTask;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理日程模块的推送：{"type":"refresh"|"select_exam", "title":..., "content":...}。
 * refresh 标记下次打开时与云端同步；select_exam 提示导入考试安排。
 */
public class CountdownMessageHandler {

    public static void handleMessage(Context context, JSONObject data) throws JSONException {
        String type = data.getString("type");
        String title = data.optString("title", "日程");
        String content = data.optString("content", "");
        Intent intent = new Intent(context, CountDownActivity.class);
        int notificationId;
        if (type.equals("select_exam")) {
            new CountDownPrefs(context).setNeedSelectExam(true);
            intent.putExtra("select_exam", true);
            notificationId = CountDownActivity.NOTIFICATION_SELECT_EXAM;
        } else if (type.equals("refresh")) {
            new CountDownPrefs(context).setNeedSync(true);
            // 日程页面正在显示时立即同步
            Handler handler = CountDownNotifier.getHandler();
            if (handler != null) {
                new SyncTask(handler, context, new StuInfoStore(context).getStuInfo(), false).start();
            }
            notificationId = CountDownActivity.NOTIFICATION_NEED_REFRESH;
        } else {
            return;
        }
        if (content.equals("")) {
            return;
        }
        notify(context, notificationId, title, content, intent);
    }

    /** 发出日程通知,点击时打开 intent */
    public static void notify(Context context, int notificationId, String title, String content, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();
        NotificationChannels.getManager(context).notify(notificationId, notification);
    }
}
