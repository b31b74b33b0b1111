package com.torberia.library;

import android.view.View;

import com.torberia.share.AccessTokenKeeper;

/**
 * 正在借阅列表底部：获取失败后点击重新获取
 */
class LoaningFooterClickListener implements View.OnClickListener {

	private final LibLoaningActivity activity;

	LoaningFooterClickListener(LibLoaningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String[] userInfo = AccessTokenKeeper.readUser(activity.getApplicationContext());
		activity.loadingBar.setVisibility(View.VISIBLE);
		new Thread(activity.new LoaningFetcher(userInfo[0], userInfo[1])).start();
	}
}
