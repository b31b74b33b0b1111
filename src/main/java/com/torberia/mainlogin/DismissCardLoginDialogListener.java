/*
 * Click handler that swaps dialogs on the given activity: it dismisses cardDialog, then shows
 * jwcDialog, both owned by that activity.
 */
package com.torberia.mainlogin;

import android.view.View;

/**
 * 关闭校园卡登录对话框并回到教务处登录对话框
 */
class DismissCardLoginDialogListener implements View.OnClickListener {

    final JwcLoginActivity activity;

    DismissCardLoginDialogListener(JwcLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cardDialog.dismiss();
        activity.jwcDialog.show();
    }
}
