package com.torberia.library;

import android.content.DialogInterface;

/**
 * “你已登录，是否切换账号？”选“否”：关闭对话框，保持当前账号
 */
class SwitchAccountCancelListener implements DialogInterface.OnClickListener {

	SwitchAccountCancelListener(LibraryMainActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
