package com.torberia.extraapps.aboutus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torberia.appdownload.DownLoadService;

/**
 * “下载”按钮：交给 DownLoadService 在通知栏下载新版本并安装（失败时改用浏览器）
 */
class UpdateDownloadListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String link;

    UpdateDownloadListener(Context context, String link) {
        this.context = context;
        this.link = link;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra("app_download_url", link);
        context.startService(intent);
    }
}
