/*
 * A 4x1 home-screen widget that starts a portal login when tapped. onUpdate draws each widget with
 * a click PendingIntent. The click broadcast arrives in onReceive, which registers a local
 * receiver for the service's progress broadcasts and then starts WidgetPortalService, unless that
 * service is already running. The local receiver turns each broadcast into a widget redraw,
 * animating the final progress back to zero. appContext is shared state: onUpdate and onReceive
 * set it before calling updateWidget, which depends on it.
 */
package com.torberia.whutwlan.plugin;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.torberia.bus.commen.ServiceUtils;
import com.torberia.bus.main.R;
import com.torberia.whutwlan.config.PortalSettings;

import java.util.Arrays;

public class Portal_4x1_WidgetProvider extends AppWidgetProvider {
    /**
     * The progress bar's maximum, shared with WidgetPortalService, whose animation thread bounces
     * between 0 and this value.
     */
    public static final int progressMax = 120;
    /**
     * Stays null until onUpdate or onReceive sets it. updateWidget must not run before then.
     */
    private Context appContext;
    /**
     * The local receiver registered by the latest click, so it can be unregistered before the
     * next one is registered.
     */
    private static BroadcastReceiver widgetReceiver;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.e("Portal_4x1_Widget", "onDeleted|" + context + "|" + Arrays.toString(appWidgetIds));
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Log.e("Portal_4x1_Widget", "onEnabled|" + context);
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.e("Portal_4x1_Widget", "onUpdate|" + context + "|" + Arrays.toString(appWidgetIds));
        appContext = context;
        for (int widgetId : appWidgetIds)
            updateWidget(widgetId, null, true, 0);
        new PortalSettings(context).requestStatusCheck(true);
    }

    /**
     * A null btnText leaves the current text as it is. A progress of -1 leaves the progress bar
     * untouched. Each call rebuilds the RemoteViews in full, including the click handlers.
     */
    private void updateWidget(int id, String btnText, boolean btnEnabled, int progress) {
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.whutwlan_widget_portal_4x1);
        Intent intentClick = new Intent(appContext, this.getClass());
        intentClick.setAction("com.torberia.whutwlan.plugin.CLICK41");
        intentClick.putExtra("id", id);
        // Using the widget id as the request code gives each widget its own PendingIntent. Intents
        // that differ only in extras would otherwise share one, and every widget would report the
        // same id. FLAG_UPDATE_CURRENT refreshes the extras.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(appContext, id, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.wifi_widget_portal_button, pendingIntentClick);
        // Both the button and the result text send the same click broadcast.
        views.setOnClickPendingIntent(R.id.wifi_widget_portal_result, pendingIntentClick);

        if (btnText != null)
            views.setTextViewText(R.id.wifi_widget_portal_result, btnText);

        if (progress != -1)
            views.setProgressBar(R.id.wifi_widget_progress_bar, progressMax, progress, false);
        AppWidgetManager.getInstance(appContext).updateAppWidget(id, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        // Defaults to -1 when the extra is missing, as on the standard widget broadcasts that
        // reach this method.
        int id = intent.getIntExtra("id", -1);
        switch (intent.getAction()) {
            case "com.torberia.whutwlan.plugin.CLICK41":
                // Skips clicks while the service is running, so only one authentication runs at a
                // time.
                if (!ServiceUtils.isServiceRunning(context, "com.torberia.whutwlan.plugin.WidgetPortalService")) {
                    updateWidget(id, "正在认证", true, 0);
                    // This local receiver turns the service's "com.torberia.whutwlan.widget"
                    // broadcasts into widget redraws.
                    if (widgetReceiver != null)
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(widgetReceiver);
                    widgetReceiver = new BroadcastReceiver() {
                                                  @Override
                                                  public void onReceive(Context context, Intent intent) {
                                                      final int appWidgetId = intent.getIntExtra("id", -1);
                                                      final String appWidgetText = intent.getStringExtra("text");
                                                      final boolean appWidgetBtnEnabled = intent.getBooleanExtra("clickable", true);
                                                      final int srcProgress = intent.getIntExtra("progress", -1);
                                                      Log.e("Portal_4x1_Widget", "onReceive|" + appWidgetId + "|" + appWidgetText + "|" + appWidgetBtnEnabled + "|" + srcProgress);
                                                      // Broadcasts with progress 0 or -1, or with
                                                      // clickable false, are drawn directly; this covers
                                                      // every animation tick. The final clickable
                                                      // broadcast, sent from the service's onDestroy,
                                                      // carries the last progress value, which is animated
                                                      // down. For example, 73 animates to 0 over 200 ms.
                                                      if (srcProgress == 0 || srcProgress == -1 || !appWidgetBtnEnabled)
                                                          updateWidget(appWidgetId, appWidgetText, appWidgetBtnEnabled, srcProgress);
                                                      else {
                                                          // Animate the progress bar back to zero once authentication has finished
                                                          ValueAnimator animator = ValueAnimator.ofInt(srcProgress, 0);
                                                          animator.setDuration(200);
                                                          animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                              @Override
                                                              public void onAnimationUpdate(ValueAnimator animation) {
                                                                  int value = (int) animation.getAnimatedValue();
                                                                  // Only the frame that reaches 0 is passed as
                                                                  // enabled.
                                                                  updateWidget(appWidgetId, appWidgetText, value == 0, value);
                                                              }
                                                          });
                                                          animator.start();
                                                      }
                                                  }
                                              };
                    LocalBroadcastManager.getInstance(context)
                            .registerReceiver(widgetReceiver, new IntentFilter("com.torberia.whutwlan.widget"));
                    Log.d("iz_v0", "WifiPortal_onReceive()," + intent.toString());
                    // From Android O a background app must use startForegroundService, and the
                    // service calls startForeground in its onCreate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        context.startForegroundService(WidgetPortalService.createIntent(context, id));
                    else
                        context.startService(WidgetPortalService.createIntent(context, id));
                }
                break;
            default:
                break;
        }
        // The base class dispatches standard widget actions to onUpdate, onDeleted and onEnabled.
        super.onReceive(context, intent);
    }

}
