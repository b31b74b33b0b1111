/*
 * Drives 4x1 home-screen widgets that each show one countdown event, bound to the widget's id
 * through WidgetEventLoader. onUpdate and onReceive store the current Context in a field before
 * calling updateRemoteView. That method reads the field to load the bound event and pushes either
 * a setup prompt or the event's name, date, place and days remaining. Removing a widget overwrites
 * its binding, and broadcasting the intent from createUpdateIntent redraws every instance of this
 * provider.
 */
package com.torberia.countdown.plugin;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torberia.bus.main.R;
import com.torberia.countdown.CountDownActivity;
import com.torberia.countdown.TransactionDetailActivity;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class Countdown_4x1_WidgetProvider extends AppWidgetProvider {


    public static final String ACTION_UPDATE = "com.torberia.countdown.plugin.UPDATE";
    public static final String ACTION_SWITCH = "com.torberia.countdown.plugin.SWITCH";
    public static final int MAX_ITEMS = 120;


    /**
     * Explicit intent to this provider carrying ACTION_UPDATE; onReceive turns it into a redraw of
     * all of its widgets.
     */
    public static Intent createUpdateIntent(Context context) {
        Intent intent = new Intent(context, Countdown_4x1_WidgetProvider.class);
        intent.setAction(ACTION_UPDATE);
        return intent;
    }



    /**
     * Set by each callback before updateRemoteView runs, since that method takes no Context
     * parameter.
     */
    private Context context;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        this.context = context;

        Log.e("Countdown_4x1_Widget", "onDeleted|" + context + "|" + Arrays.toString(appWidgetIds));

        // Overwrites the stored event id of each removed widget.
        for (int appWidgetId : appWidgetIds) {
            (new WidgetEventLoader(context, appWidgetId)).saveEventId("");
        }
    }

    private void updateRemoteView(int appWidgetId) {

        Log.e("Countdown_4x1_Widget", "updateRemoteView|" + appWidgetId + "|" + DateUtils.formatTime(System.currentTimeMillis() / 1000));

        CountdownEvent countdownEvent = new WidgetEventLoader(context, appWidgetId).loadEvent();

        RemoteViews remoteViews;

        if (countdownEvent == null) {
            // 未绑定日程时显示设置提示
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.countdown_widget_init_4x1);
            remoteViews.setTextViewText(R.id.countdown_plugin_init_tv, "点击设置要显示的日程\n继续拖放日程插件显示更多");
            Intent intent = new Intent(context, CountDownActivity.class);
            intent.putExtra("widget_id", appWidgetId);
            // The widget id is used as the request code so each widget keeps its own
            // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would replace the extras of
            // every widget's intent with the last one's.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.countdown_plugin_init_tv, pendingIntent);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.countdown_widget_main_4x1);
            Intent intent = new Intent(context, TransactionDetailActivity.class);
            intent.putExtra("exam_id", countdownEvent.id);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.countdown_plugin_name, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.countdown_plugin_date, pendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.countdown_plugin_place, pendingIntent);

            // Treated as seconds since the epoch, hence the multiplication by 1000 whenever a Date
            // is built from it.
            long time = DateUtils.parseTime(countdownEvent.time);

            remoteViews.setTextViewText(R.id.countdown_plugin_name, countdownEvent.name);
            remoteViews.setTextViewText(R.id.countdown_plugin_date, (new SimpleDateFormat("yyyy-MM-dd E HH:mm:ss")).format(new Date(time * 1000)));
            remoteViews.setTextViewText(R.id.countdown_plugin_place, countdownEvent.place);

            // Midnight at the start of the event's day, so the countdown counts calendar days
            // rather than hours until the exact start time.
            String wholeTimeGap = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(time * 1000)) + " 00:00:00";
            long timeGap = DateUtils.secondsUntil(wholeTimeGap);


            // Compares the exact start time with the current time in seconds. Once it has passed,
            // the day count is hidden and the gray background is shown.
            if (time < System.currentTimeMillis() / 1000) {
                // 显示已结束
                remoteViews.setViewVisibility(R.id.countdown_plugin_rest_day, View.GONE);
                remoteViews.setTextViewText(R.id.countdown_plugin_rest_day_label, "已结束");
                remoteViews.setImageViewResource(R.id.countdown_plugin_date_bg, R.drawable.countdown_plugin_sub_gray_bg);
            } else {
                // 显示剩余天数
                int day = timeGap <= 0 ? 0 : (int) (timeGap / 60.0f / 60.0f / 24) + 1;

                // Colour bands: below 10 days red, 10 to 19 blue, 20 to 29 purple, 30 or more
                // green.
                if (day < 10) {
                    remoteViews.setImageViewResource(R.id.countdown_plugin_date_bg, R.drawable.countdown_plugin_sub_red_bg);
                } else if (day < 20) {
                    remoteViews.setImageViewResource(R.id.countdown_plugin_date_bg, R.drawable.countdown_plugin_sub_blue_bg);
                } else if (day < 30) {
                    remoteViews.setImageViewResource(R.id.countdown_plugin_date_bg, R.drawable.countdown_plugin_sub_purple_bg);
                } else {
                    remoteViews.setImageViewResource(R.id.countdown_plugin_date_bg, R.drawable.countdown_plugin_sub_green_bg);
                }
                remoteViews.setTextViewText(R.id.countdown_plugin_rest_day, day + "");
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.e("Countdown_4x1_Widget", "onEnabled|" + context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Log.e("Countdown_4x1_Widget", "onUpdate|" + context + "|" + Arrays.toString(appWidgetIds));
        this.context = context;

        for (int appWidgetId : appWidgetIds) {
            updateRemoteView(appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts to onUpdate and
        // onDeleted; only the custom update action is handled here.
        super.onReceive(context, intent);
        this.context = context;

        String action = intent.getAction();

        Log.e("Countdown_4x1_Widget", "onReceive|" + action + "|" + context);

        switch (action) {
            case ACTION_UPDATE:
                // getClass returns the runtime class, so this collects every widget id placed for
                // this provider.
                ComponentName componentName = new ComponentName(context, super.getClass());
                int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
                break;
        }

    }
}
