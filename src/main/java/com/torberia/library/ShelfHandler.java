package com.torberia.library;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 我的书架：处理加载（0 成功，2 网络出错，8 账号过期，10 没有收藏）和取消收藏（3 失败，4 成功）的结果
 */
class ShelfHandler extends Handler {

	static final int CANCEL_FAIL = 3;
	static final int CANCEL_SUCCESS = 4;

	private final WeakReference<LibShelfActivity> activityRef;

	ShelfHandler(LibShelfActivity activity) {
		activityRef = new WeakReference<LibShelfActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		LibShelfActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			if (activity.page >= activity.serverPage) {
				activity.footerText.setText("没了-.-");
				activity.footerText.setClickable(false);
			} else {
				activity.footerText.setClickable(true);
				activity.footerText.setText("点击获取更多");
			}
			activity.footerText.setVisibility(View.VISIBLE);
			activity.page++;
			activity.parseBooks(activity.books);
			activity.footerProgress.setVisibility(View.GONE);
			activity.adapter.notifyDataSetChanged();
			break;
		case 2:
			Toast.makeText(activity.getApplicationContext(), "呃....大概是网络出问题了",
					Toast.LENGTH_SHORT).show();
			activity.footerProgress.setVisibility(View.GONE);
			activity.footerText.setText("获取失败");
			break;
		case CANCEL_FAIL:
			Toast.makeText(activity.getApplicationContext(), "取消失败！", Toast.LENGTH_SHORT).show();
			break;
		case CANCEL_SUCCESS:
			Toast.makeText(activity.getApplicationContext(), "取消成功！", Toast.LENGTH_SHORT).show();
			activity.adapter.notifyDataSetChanged();
			break;
		case 8:
			Toast.makeText(activity.getApplicationContext(), "账号密码过期，请重新登录",
					Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case 10:
			activity.footerText.setText("你还没有收藏过一本书哦~~");
			activity.footerText.setVisibility(View.VISIBLE);
			activity.footerText.setClickable(false);
			activity.footerProgress.setVisibility(View.GONE);
			break;
		}
	}
}
