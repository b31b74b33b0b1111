package com.oblaria.reading;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 文章加载失败：提示后保留空白页
 */
public class ErrorHandler extends Handler {

	private final NewsDetailActivity activity;

	public ErrorHandler(NewsDetailActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(activity, "网络异常，加载失败", Toast.LENGTH_SHORT).show();
	}
}
