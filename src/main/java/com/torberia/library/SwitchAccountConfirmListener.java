package com.torberia.library;

import android.content.DialogInterface;
import android.content.Intent;

import com.torberia.share.AccessTokenKeeper;

/**
 * “你已登录，是否切换账号？”选“是”：清除保存的账号并打开登录页
 */
class SwitchAccountConfirmListener implements DialogInterface.OnClickListener {

	private final LibraryMainActivity activity;

	SwitchAccountConfirmListener(LibraryMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loggedIn = false;
		AccessTokenKeeper.clearUser(activity.getApplicationContext());
		activity.startActivity(new Intent(activity, LibLoginActivity.class));
	}
}
