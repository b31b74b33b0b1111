package com.oblaria.power;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 腾讯X5内核初始化完成后再初始化电费页的WebView
 */
public class InitCallback implements QbSdk.PreInitCallback {

	private final PowerActivity activity;

	public InitCallback(PowerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCoreInitFinished() {
	}

	@Override
	public void onViewInitFinished(boolean isX5Core) {
		activity.initWebView();
	}
}
