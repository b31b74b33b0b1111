package com.torberia.grades;

import android.content.DialogInterface;
import android.content.Intent;

import com.torberia.mainlogin.JwcLoginActivity;

/**
 * 未登录提示框的“登录”：打开教务处登录页
 */
class LoginClickListener implements DialogInterface.OnClickListener {

	private final ScoreFrag frag;

	LoginClickListener(ScoreFrag frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.startActivity(new Intent(frag.getActivity(), JwcLoginActivity.class));
	}
}
