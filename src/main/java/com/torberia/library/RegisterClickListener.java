package com.torberia.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 登录页“没有账号？”：提示使用能在图书馆网站登录的账号
 */
class RegisterClickListener implements View.OnClickListener {

	private final LibLoginActivity activity;

	RegisterClickListener(LibLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Tips");
		builder.setMessage("请使用能够在相应网站正常登录的账号密码登录~");
		builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
