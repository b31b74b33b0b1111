package com.torberia.library;

import android.os.Message;

import com.torberia.assistant.ConnectServer;

import java.io.IOException;

/**
 * 收藏一本借过的书，结果交给 LibLoanedActivity 的 handler：6 成功，7 失败，2 网络出错
 */
class LoanedFavoriteTask implements Runnable {

	private final LibLoanedActivity activity;
	private final String[] userInfo;
	private final String id;

	LoanedFavoriteTask(LibLoanedActivity activity, String[] userInfo, String id) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.id = id;
	}

	@Override
	public void run() {
		Message message = activity.handler.obtainMessage(7);
		try {
			String text = ConnectServer.getInfo("http://library-server.example:9250/lib/like?username="
					+ userInfo[0] + "&password=" + userInfo[1] + "&num=" + id);
			if (text.contains("OK")) {
				message.what = 6;
			}
		} catch (IOException e) {
			e.printStackTrace();
			message.what = 2;
		}
		activity.handler.sendMessage(message);
	}
}
