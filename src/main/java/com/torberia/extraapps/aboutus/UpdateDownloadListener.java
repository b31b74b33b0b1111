package com.torberia.extraapps.aboutus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * “下载”按钮：用浏览器打开新版本的下载地址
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
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(intent);
    }
}
