/*
 * Handles clicks on jwcLoginButton. After checkJwcLoginString, a text color equal to
 * highlightColor means the form is ready, so it closes the keyboard, shows a progress dialog and
 * runs JwcLoginTask on a new thread reporting to jwcLoginHandler; otherwise it shows a toast.
 */
package com.torberia.mainlogin;

import android.view.View;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;

/**
 * 给 JwcLoginButton 添加 click 事件的回调
 */
class JwcLoginClickListener implements View.OnClickListener {
    final JwcLoginActivity activity;

    JwcLoginClickListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkJwcLoginString();
        // 已登录或已填写信息再点击
        if (activity.jwcLoginButton.getCurrentTextColor() == activity.highlightColor) {
            // 点击登录按钮时，关闭键盘
            activity.closeKeybord();
            activity.progressDialog = DialogUtils.createProgressDialog(activity, "正在登录教务处");
            activity.progressDialog.show();
            // The trimmed values from snoInput and pwdInput are kept in the activity's cardNumber
            // and cardPassword fields as well as handed to the task.
            activity.cardNumber = activity.snoInput.getText().toString().trim();
            activity.cardPassword = activity.pwdInput.getText().toString().trim();
            JwcLoginTask jwcLoginTask = new JwcLoginTask(activity, activity.cardNumber, activity.cardPassword,
                    activity.jwcLoginHandler);
            new Thread(jwcLoginTask).start();
        } else {
            Toast.makeText(activity, "请完善相关信息后点击登录", Toast.LENGTH_LONG).show();
        }
    }
}
