/*
 * Opens ProgressWebviewActivity with the library login page address in the "link" extra when the
 * library page entry is clicked.
 */
package com.torberia.mainlogin;

import android.content.Intent;
import android.view.View;

import com.torberia.bus.commen.ProgressWebviewActivity;

/**
 * 给 LibLoginPage 添加 click 事件的回调
 */
class LibLoginPageClickListener implements View.OnClickListener {

    final JwcLoginActivity activity;

    LibLoginPageClickListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ProgressWebviewActivity.class);
        intent.putExtra("link", "http://campus-app.example/pages/login_lib.html");
        activity.startActivity(intent);
    }
}
