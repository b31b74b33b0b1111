package com.torberia.library;

import android.os.Message;
import android.widget.AdapterView;

import com.torberia.assistant.ConnectServer;

import java.io.IOException;

/**
 * 取消收藏一本书；成功时从列表中去掉它，结果交给书架的 handler
 */
class ShelfContextActionTask implements Runnable {

	private final LibShelfActivity activity;
	private final String[] user;
	private final String id;
	private final AdapterView.AdapterContextMenuInfo info;

	ShelfContextActionTask(LibShelfActivity activity, String[] user, String id,
			AdapterView.AdapterContextMenuInfo info) {
		this.activity = activity;
		this.user = user;
		this.id = id;
		this.info = info;
	}

	@Override
	public void run() {
		Message message = activity.handler.obtainMessage(ShelfHandler.CANCEL_FAIL);
		try {
			String response = ConnectServer.getInfo("http://server.campusnews.example:9250/lib/dislike?username="
					+ user[0] + "&password=" + user[1] + "&num=" + id);
			if (response.contains("OK")) {
				message.what = ShelfHandler.CANCEL_SUCCESS;
				activity.handler.post(new Runnable() {
					@Override
					public void run() {
						activity.items.remove(info.position);
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
			message.what = 2;
		}
		activity.handler.sendMessage(message);
	}
}
