/*
 * On click, shows a dialog about setting the avatar that asks whether to use an album image.
 * Confirming hands off to ImagePickClickListener, which reaches the fragment through this
 * listener; cancel just closes the dialog.
 */
package com.torberia.campus_md;

import android.support.v7.app.AlertDialog;
import android.view.View;

class AvatarPickDialogListener implements View.OnClickListener {

    final NavigationDrawerFragment fragment;

    AvatarPickDialogListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage("使用相册图片")
                .setTitle("设置头像");

        builder.setPositiveButton("确定", new ImagePickClickListener(this))
                .setNegativeButton("取消", null);
        builder.create().show();
    }
}
