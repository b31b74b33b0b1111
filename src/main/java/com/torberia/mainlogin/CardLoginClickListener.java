/*
 * Handles clicks on the campus-card login button. When the form is ready it closes the keyboard,
 * shows a progress dialog and runs a CardLoginTask on a new thread, which reports back through the
 * activity's cardLoginHandler; otherwise it only shows a toast.
 */
package com.torberia.mainlogin;

import android.view.View;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;

/**
 * 给 CardLoginButton 添加 click 事件的回调
 */
class CardLoginClickListener implements View.OnClickListener {
    final JwcLoginActivity activity;

    CardLoginClickListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This check must run before the color test below, because readiness is read from the
        // button's current text color matching highlightColor.
        activity.checkCardLoginString();
        // 已登录或已填写信息再点击
        if (activity.cardLoginButton.getCurrentTextColor() == activity.highlightColor) {
            // 点击登录按钮时，关闭键盘
            activity.closeKeybord();
            activity.progressDialog = DialogUtils.createProgressDialog(activity, "正在登录理工电子身份证");
            activity.progressDialog.show();
            String cardNo = activity.cardNoInput.getText().toString().trim();
            String password = activity.cardPwdInput.getText().toString().trim();
            CardLoginTask cardLoginTask = new CardLoginTask(activity, cardNo, password,
                    activity.cardLoginHandler);
            new Thread(cardLoginTask).start();
        } else {
            Toast.makeText(activity, "请完善相关信息后点击登录", Toast.LENGTH_LONG).show();
        }
    }
}
