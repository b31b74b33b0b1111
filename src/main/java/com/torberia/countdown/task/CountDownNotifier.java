package com.torberia.countdown.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.torberia.countdown.CountDownActivity;
import com.torberia.countdown.CountdownMessageHandler;
import com.torberia.countdown.TransactionDetailActivity;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.util.DateUtils;

import java.lang.ref.WeakReference;

/**
 * 日程提醒：按日程的提醒时刻设置闹钟，到时发出通知并记为已提醒。
 * 另保存当前显示的日程页面的 Handler，后台（推送）发起的任务把结果发到这里。
 */
public class CountDownNotifier extends BroadcastReceiver {

    private static WeakReference<Handler> handlerRef;

    public static void setHandler(Handler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    /** 日程页面未打开过时为 null */
    public static Handler getHandler() {
        return handlerRef == null ? null : handlerRef.get();
    }

    /** 设置或取消日程的提醒闹钟；未设提醒、已提醒或提醒时刻已过时只取消 */
    public static void schedule(Context context, CountdownEvent event, boolean enabled) {
        Intent intent = new Intent(context, CountDownNotifier.class).putExtra("exam_id", event.id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(event.id), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long remindAt = (DateUtils.parseTime(event.time) - event.reminder * 60 * 60L) * 1000L;
        if (enabled && event.reminder != 0 && !event.reminded && remindAt > System.currentTimeMillis()) {
            manager.set(AlarmManager.RTC_WAKEUP, remindAt, pendingIntent);
        } else {
            manager.cancel(pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CountDownDao dao = CountDownDao.getInstance(context);
        CountdownEvent event = dao.getById(intent.getStringExtra("exam_id"));
        if (event == null || event.reminded) {
            return;
        }
        dao.setReminded(event.id);
        CountdownMessageHandler.notify(context, CountDownActivity.NOTIFICATION_REMINDER, event.name,
                event.time + (event.place.equals("") ? "" : " " + event.place), TransactionDetailActivity.start(context, event.id));
    }
}
