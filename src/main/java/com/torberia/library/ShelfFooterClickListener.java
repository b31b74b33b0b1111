package com.torberia.library;

import android.view.View;

import com.torberia.extraapps.teacherclass.DesCipher;
import com.torberia.share.AccessTokenKeeper;

/**
 * 我的书架底部：点击获取下一页
 */
class ShelfFooterClickListener implements View.OnClickListener {

	private final LibShelfActivity activity;

	ShelfFooterClickListener(LibShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.footerProgress.getVisibility() == View.VISIBLE) return;
		String[] user = AccessTokenKeeper.readUser(activity.getApplicationContext());
		try {
			user[0] = DesCipher.decrypt(user[0], DesCipher.DEFAULT_KEY);
			user[0] = DesCipher.encrypt("0000" + user[0], DesCipher.DEFAULT_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.footerProgress.setVisibility(View.VISIBLE);
		new Thread(activity.new ShelfLoader("http://server.campusnews.example:9250/lib/shelf?username="
				+ user[0] + "&password=" + user[1] + "&page=" + activity.page)).start();
	}
}
