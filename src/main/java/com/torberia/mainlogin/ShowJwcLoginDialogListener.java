/*
 * Click handler that shows the activity's jwcDialog and fills it with the activity's jwcForm view.
 */
package com.torberia.mainlogin;

import android.view.View;
import android.view.WindowManager;

/**
 * 显示教务处登录对话框
 */
class ShowJwcLoginDialogListener implements View.OnClickListener {

    final JwcLoginActivity activity;

    ShowJwcLoginDialogListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.jwcDialog.show();
        //设置你的布局
        activity.jwcDialog.setContentView(activity.jwcForm);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the form's input
        // fields.
        activity.jwcDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
