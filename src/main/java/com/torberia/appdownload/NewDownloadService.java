/*
 * Installs an update APK. It reuses a previously downloaded copy whose name and MD5 match the
 * intent extras, and otherwise downloads the file again. A fresh download is checked against the
 * expected MD5 before installing; a mismatch deletes the file and, like a download error, posts a
 * notification that opens the URL in a browser. Notifications go through a high-importance channel
 * created on API 26 and above. All of them share one ID, so progress, failure and cancel all act
 * on the same entry.
 */
package com.torberia.appdownload;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.torberia.bus.commen.ApkInstaller;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.UriPathResolver;
import com.torberia.bus.main.R;
import com.torberia.jwcdata.util.HashUtil;

import java.io.File;

public class NewDownloadService extends IntentService {
    private static final int NOTIFICATION_ID = 294;
    private static final String DOWNLOAD_URL_KEY = "app_download_url";
    private static final String FILE_NAME_KEY = "file_name";
    private static final String MD5_KEY = "MD5";
    private static final String CHANNEL_ID="push";
    private static final String CHANNEL_NAME="更新推送";
    /**
     * The local downloadUrl in onHandleIntent shadows this field, so the download and the browser
     * intents both use the value from the intent extra.
     */
    private String downloadUrl="https://static.updates.example/app/com.example.bus/2.7.0.apk";
    public NewDownloadService() {
        super("NewDownloadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Notification channels exist only from API 26. Repeating this call for each intent leaves
        // an existing channel with the same ID in place.
        if(Build.VERSION.SDK_INT>=26){
            createNotificationChannel(CHANNEL_ID,CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
        }
        final String downloadUrl = intent.getStringExtra(DOWNLOAD_URL_KEY);
        final String fileName = intent.getStringExtra(FILE_NAME_KEY);
        final String md5 = intent.getStringExtra(MD5_KEY);

        // 已下载且校验通过的安装包直接安装
        File downloadedFile = findDownloadedFile(fileName, md5);
        if (downloadedFile != null) {
            ApkInstaller.install(this, downloadedFile);
        } else {
            FileDownloader downloader = new FileDownloader(downloadUrl);
            downloader.download(new FileDownloader.DownloadListener(this, fileName) {
                @Override
                public void onProgress(int id, long currentBytes, long totalBytes, int percent) {
                    showProgressNotification(percent);
                }

                @Override
                public void onComplete(int id, File finalPath) {
                    // With no expected MD5 the check is skipped and the file is installed as is.
                    // The comparison ignores case, so "AB12" matches "ab12".
                    if (md5 != null && !md5.equalsIgnoreCase(HashUtil.computeMd5(finalPath))) {
                        // The mismatching file is removed, and the return skips installing; the
                        // failure notification then replaces the progress one in the shared slot.
                        finalPath.delete();
                        Intent downloadIntent = new Intent();
                        downloadIntent.setAction(Intent.ACTION_VIEW);
                        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        downloadIntent.setData(Uri.parse(downloadUrl));
                        showFailureNotification(downloadIntent);
                        return;
                    }
                    ApkInstaller.install(NewDownloadService.this, finalPath);
                    // Cancelling after install clears the last progress notification.
                    getNotificationManager().cancel(NOTIFICATION_ID);
                }

                @Override
                public void onError(int id, int errorCode, String msg) {
                    Intent downloadIntent = new Intent();
                    downloadIntent.setAction(Intent.ACTION_VIEW);
                    downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    downloadIntent.setData(Uri.parse(downloadUrl));
                    showFailureNotification(downloadIntent);
                }
            });
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * A fresh builder is made for each post, so no text or progress carries over from an earlier
     * notification. Auto-cancel is off, so the notification stays after it is tapped.
     */
    private NotificationCompat.Builder createNotificationBuilder() {
        return new NotificationCompat.Builder(this,CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setWhen(System.currentTimeMillis ()).setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(false);
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id,String name,int importance){
        NotificationChannel channel=new NotificationChannel(id,name,importance);
        getNotificationManager().createNotificationChannel(channel);
    }

    private void showProgressNotification(int percent) {
        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setContentTitle("正在下载安装包：").setContentText(percent + "%").setProgress(100, percent, false);
        // The empty content intent makes taps during the download do nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(NewDownloadService.this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        getNotificationManager().notify(NOTIFICATION_ID, notification);
    }

    private void showFailureNotification(Intent intent) {
        NotificationCompat.Builder builder = createNotificationBuilder();
        builder.setContentTitle("下载失败，请使用浏览器下载");
        // Request code 0 with FLAG_UPDATE_CURRENT makes the PendingIntent carry the latest browser
        // intent and its URL.
        PendingIntent pendingIntent = PendingIntent.getActivity(NewDownloadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        getNotificationManager().notify(NOTIFICATION_ID, notification);
    }

    private File findDownloadedFile(String fileName, String expectedMD5) {
        // The directory is resolved from fileName, and only an exact name match inside it counts.
        File downloadDirectory = UriPathResolver.getDownloadDirectory(this, fileName);
        if (downloadDirectory.isDirectory()) {
            // Subdirectories and other names are skipped, and the first file whose MD5 matches
            // ignoring case is returned.
            for (File downloadedFile : downloadDirectory.listFiles()) {
                if (downloadedFile.isDirectory()) continue;
                if (!downloadedFile.getName().equals(fileName)) continue;
                String actualMD5 = HashUtil.computeMd5(downloadedFile);
                if (actualMD5.equalsIgnoreCase(expectedMD5)) {
                    return downloadedFile;
                }
            }
        }
        // Null tells the caller to download. This happens when there is no directory, no file with
        // that name, or no MD5 match.
        return null;
    }
}
