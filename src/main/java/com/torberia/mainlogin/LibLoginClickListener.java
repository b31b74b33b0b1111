/*
 * Handles clicks on the library login button. When the form is ready it shows a progress dialog
 * and starts LibLoginTask with the typed library password and the card number taken from the
 * stored StuInfo, not from a form field; without a stored card number it closes the dialog and
 * suggests skipping library login.
 */
package com.torberia.mainlogin;

import android.view.View;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;

/**
 * 给 LibLoginButton 添加 click 事件的回调
 */
class LibLoginClickListener implements View.OnClickListener {

    final JwcLoginActivity activity;

    LibLoginClickListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkLibLoginString();
        // 已登录或已填写信息再点击
        if (activity.libLoginButton.getCurrentTextColor() == activity.highlightColor) {
            activity.closeKeybord();
            activity.progressDialog = DialogUtils.createProgressDialog(activity, "正在登陆图书馆");
            activity.progressDialog.show();
            activity.libPassword = activity.libPwdInput.getText().toString().trim();
            StuInfo stuInfo = new StuInfoStore(activity).getStuInfo();
            // A null StuInfo, a null card number or an empty one all block the login, and the
            // progress dialog shown just above is dismissed here since no task is started.
            if (stuInfo == null || stuInfo.getCardno() == null || stuInfo.getCardno().equals("")) {
                activity.progressDialog.dismiss();
                Toast.makeText(activity, "无法获取校园卡号，无法登陆，建议跳过图书馆登陆", Toast.LENGTH_LONG).show();
            } else {
                LibLoginTask libLoginTask = new LibLoginTask(activity, activity.libLoginHandler, stuInfo.getCardno(),
                        activity.libPassword);
                new Thread(libLoginTask).start();
            }
        } else {
            Toast.makeText(activity, "请完善相关信息后点击登录", Toast.LENGTH_LONG).show();
        }
    }
}
