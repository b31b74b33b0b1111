package com.torberia.grades;

import android.content.DialogInterface;

/**
 * “是否设置手势查看密码”的“确定”：打开手势设置页
 */
class GestureSetupClickListener implements DialogInterface.OnClickListener {

	private final ScoreFrag frag;

	GestureSetupClickListener(ScoreFrag frag) {
		this.frag = frag;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		frag.openGestureSetup();
	}
}
