/*
 * Swaps jwcDialog for cardDialog: it dismisses the first, shows the second and then sets cardForm
 * as its content.
 */
package com.torberia.mainlogin;

import android.view.View;
import android.view.WindowManager;

/**
 * 关闭教务处登录对话框并显示校园卡登录对话框
 */
class DismissJwcLoginDialogListener implements View.OnClickListener {
    final JwcLoginActivity activity;

    DismissJwcLoginDialogListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.jwcDialog.dismiss();
        activity.cardDialog.show();
        //设置你的布局
        activity.cardDialog.setContentView(activity.cardForm);
        // Clearing this flag lets the soft keyboard open for the form's input fields.
        activity.cardDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
