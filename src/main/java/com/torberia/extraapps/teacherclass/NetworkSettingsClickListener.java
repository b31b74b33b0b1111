package com.torberia.extraapps.teacherclass;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 打开系统网络设置
 */
class NetworkSettingsClickListener implements DialogInterface.OnClickListener {
	final Context context;

	NetworkSettingsClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
