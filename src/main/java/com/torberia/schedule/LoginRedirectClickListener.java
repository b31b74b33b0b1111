package com.torberia.schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.torberia.mainlogin.JwcLoginActivity;

/**
 * 教务处密码错误时，跳转到教务处登录界面重新登录
 */
class LoginRedirectClickListener implements DialogInterface.OnClickListener {

    final Handler handler;
    final ScheduleHomeFragment fragment;

    LoginRedirectClickListener(Handler handler, ScheduleHomeFragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.getActivity(), JwcLoginActivity.class);
        fragment.startActivity(intent);
    }
}
