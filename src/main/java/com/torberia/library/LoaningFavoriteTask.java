package com.torberia.library;

import android.os.Message;

import com.torberia.assistant.ConnectServer;

import java.io.IOException;

/**
 * 收藏一本正在借阅的书，结果交给 LibLoaningActivity 的 handler：4 成功，3 失败，2 网络出错
 */
class LoaningFavoriteTask implements Runnable {

	private final LibLoaningActivity activity;
	private final String[] userInfo;
	private final String id;

	LoaningFavoriteTask(LibLoaningActivity activity, String[] userInfo, String id) {
		this.activity = activity;
		this.userInfo = userInfo;
		this.id = id;
	}

	@Override
	public void run() {
		Message message = activity.handler.obtainMessage(3);
		try {
			String text = ConnectServer.getInfo("http://library-server.example:9250/lib/like?username="
					+ userInfo[0] + "&password=" + userInfo[1] + "&num=" + id);
			if (text.contains("OK")) {
				message.what = 4;
			}
		} catch (IOException e) {
			e.printStackTrace();
			message.what = 2;
		}
		activity.handler.sendMessage(message);
	}
}
