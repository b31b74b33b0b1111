/*
 * An IntentService that runs a portal login for one widget and reports progress to it through
 * local broadcasts. onHandleIntent reads the widget id. authenticate then either opens
 * WifiLoginActivity when credentials are missing, or runs PortalApi.login while
 * PortalProgressThread sends animation ticks; login status text reaches that thread through the
 * StatusListener interface. When the work ends, onDestroy sends the final message with clickable
 * true and the last progress value. appWidgetId, portalMsg and progressThread are fields so that
 * onDestroy can read what onHandleIntent produced.
 */
package com.torberia.whutwlan.plugin;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.torberia.bus.commen.NotificationChannels;
import com.torberia.bus.main.R;
import com.torberia.whutwlan.WifiLoginActivity;
import com.torberia.whutwlan.portal.PortalApi;
import com.torberia.whutwlan.config.PortalSettings;

public class WidgetPortalService extends IntentService {
    private int appWidgetId;
    private String portalMsg = null;
    PortalProgressThread progressThread = null;

    public static Intent createIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WidgetPortalService.class);
        intent.putExtra("id", appWidgetId);
        return intent;
    }

    public WidgetPortalService() {
        super("plugin_portal");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // After startForegroundService, the service must call startForeground promptly on Android
        // O and later, so it does so here, before any work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, NotificationChannels.CHANNEL_ID);
            builder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("校园网认证服务")
                    .setContentText("校园网自动认证中")
                    .setAutoCancel(true);
            startForeground(100, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // portalMsg is null when credentials were missing, which leaves the widget text unchanged.
        // Progress is 0 if no thread ever ran.
        sendWidgetUpdate(this, appWidgetId, portalMsg, true, progressThread == null ? 0 : progressThread.getProgress());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("IntentService", "start");

        appWidgetId = intent.getIntExtra("id", -1);
        // Without an id nothing is done, though onDestroy still broadcasts with -1.
        if (appWidgetId != -1) {
            PortalSettings settings = new PortalSettings(this);
            authenticate(settings);
        }
    }

    // Bounces the widget's progress bar between 0 and the maximum until interrupted
    private static class PortalProgressThread extends Thread implements PortalApi.StatusListener {
        /**
         * Replaced through setStatusText when PortalApi reports a status.
         */
        private String statusText = "正在认证";
        private Context context;
        private int widgetId;
        private int progress = 0;
        private boolean rising = true;

        public PortalProgressThread(Context context, int widgetId) {
            this.context = context;
            this.widgetId = widgetId;
        }

        public int getProgress() {
            return progress;
        }

        @Override
        public void run() {
            super.run();
            try {
                while (true) {
                    // Forms a triangle wave: one step per 50 ms tick from 0 up to 120 and back. A
                    // full cycle is 240 ticks, about 12 seconds.
                    if (progress >= Portal_4x1_WidgetProvider.progressMax)
                        rising = false;
                    else if (progress <= 0)
                        rising = true;
                    if (rising)
                        ++progress;
                    else
                        --progress;
                    // clickable is false, so the provider draws these ticks directly without
                    // animating.
                    sendWidgetUpdate(this.context, widgetId, statusText, false, progress);
                    sleep(50);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setStatusText(String text) {
            statusText = text;
        }
    }

    private void authenticate(PortalSettings settings) {
        // The login screen is started from a service context, so FLAG_ACTIVITY_NEW_TASK is
        // required.
        if (settings.getCardNo().equals("") || settings.getCardPwd().equals("")) {
            portalMsg = null;
            Intent intent2 = new Intent(this, WifiLoginActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        } else {
            progressThread = new PortalProgressThread(this, appWidgetId);
            progressThread.start();
            try {
                portalMsg = PortalApi.login(progressThread, false, this, settings.getCardNo(), settings.getCardPwd());
            } catch (Exception e) {
                e.printStackTrace();
                // The exception message becomes the widget's final text.
                portalMsg = e.getMessage();
            }
            // Stops the animation. getProgress then holds the value that onDestroy sends for the
            // wind-down animation.
            progressThread.interrupt();
            try {
                progressThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void sendPortalResult(Context context, int appWidgetId, String appWidgetText, boolean appWidgetBtnEnabled) {
        Intent intent = new Intent("com.torberia.whutwlan.plugin.PORTAL11");
        intent.putExtra("id", appWidgetId);
        intent.putExtra("text", appWidgetText);
        intent.putExtra("clickable", appWidgetBtnEnabled);
        context.sendBroadcast(intent);
    }

    private static void sendWidgetUpdate(Context context, int appWidgetId, String appWidgetText, boolean appWidgetBtnEnabled, int progress) {
        Intent intent = new Intent("com.torberia.whutwlan.widget");
        intent.putExtra("id", appWidgetId);
        intent.putExtra("text", appWidgetText);
        intent.putExtra("clickable", appWidgetBtnEnabled);
        intent.putExtra("progress", progress);
        // A local broadcast matching the filter that Portal_4x1_WidgetProvider registers when the
        // widget is clicked.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
