/*
 * Leaves the login flow without library login: it closes libDialog, opens BusSquare and finishes
 * the login activity so Back does not return to it. The "please wait" dialog is shown and
 * dismissed within the same click.
 */
package com.torberia.mainlogin;

import android.content.Intent;
import android.view.View;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.campus_md.BusSquare;

/**
 * 跳过图书馆登录，直接进入 BusSquare
 */
class SkipLibLoginClickListener implements View.OnClickListener {

    final JwcLoginActivity activity;

    SkipLibLoginClickListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.libDialog.dismiss();
        activity.progressDialog = DialogUtils.createProgressDialog(activity, "请稍后");
        activity.progressDialog.show();
        Intent intent = new Intent();
        intent.setClass(activity, BusSquare.class);
        activity.startActivity(intent);
        activity.progressDialog.dismiss();
        activity.finish();
    }
}
