/*
 * Downloads an update APK from the URL in the app_download_url extra, shows progress in a single
 * notification, and installs the file when it completes. The notification manager and builder are
 * created for each intent in onHandleIntent and reused by the progress and failure helpers, so
 * those helpers depend on that setup having run first. On error the notification switches to a
 * tap-to-open-in-browser message, and the browser is also launched immediately.
 */
package com.torberia.appdownload;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.torberia.bus.commen.ApkInstaller;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.NotificationChannels;
import com.torberia.bus.main.R;

import java.io.File;

public class DownLoadService extends IntentService {
    /**
     * NewDownloadService uses the same value, so both services post into the same notification
     * slot.
     */
    private static final int NOTIFICATION_ID = 294;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notificationManager= NotificationChannels.getManager(this);
        notificationBuilder=new NotificationCompat.Builder(this);
        // The app name comes from the label resource. If the label is not a resource, labelRes is
        // 0 and getString throws.
        String app_name=getString(getApplicationInfo().labelRes);
        notificationBuilder.setContentTitle(app_name+" 下载更新")//设置标题
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        final String downloadUrl=intent.getStringExtra("app_download_url");

        FileDownloader downloader=new FileDownloader(downloadUrl);
        downloader.download(new FileDownloader.DownloadListener(this) {
            @Override
            public void onProgress(int id, long currentBytes, long totalBytes, int percent) {
                updateProgress(percent);
            }

            @Override
            public void onComplete(int id, File finalPath) {
                // Install is requested first, and then the progress notification is removed.
                ApkInstaller.install(DownLoadService.this,finalPath);
                notificationManager.cancel(NOTIFICATION_ID);
            }

            @Override
            public void onError(int id, int errorCode, String msg) {
                // The failure notification is posted before startActivity, so it stays visible
                // even if opening the browser throws. That exception is swallowed.
                try {
                    Intent downloadIntent = new Intent();
                    downloadIntent.setAction(Intent.ACTION_VIEW);
                    downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    downloadIntent.setData(Uri.parse(downloadUrl));
                    showTextNotification("下载失败,点击使用浏览器下载", downloadIntent);
                    DownLoadService.this.startActivity(downloadIntent);
                } catch (Exception e) {
                }
            }
        });
    }

    private void updateProgress(int progress) {
        // The bar is determinate with a maximum of 100. For example, percent 42 shows 42/100
        // alongside the formatted progress string.
        notificationBuilder.setContentText(getString(R.string.android_auto_update_download_progress, progress))
                .setProgress(100, progress, false);
        // The content intent is empty, so tapping during the download does nothing.
        // FLAG_CANCEL_CURRENT replaces the previous PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void showTextNotification(String contentText, Intent data) {

        notificationBuilder.setContentText(contentText);
        // With request code 0 and FLAG_UPDATE_CURRENT, the PendingIntent carries this intent's
        // data, here the download URL.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, data, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
