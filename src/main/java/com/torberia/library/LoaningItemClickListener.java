package com.torberia.library;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * 正在借阅列表：点一本书打开书目详情
 */
class LoaningItemClickListener implements AdapterView.OnItemClickListener {

	private final LibLoaningActivity activity;

	LoaningItemClickListener(LibLoaningActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		try {
			Map<String, String> book = activity.loaningBooks.get(position);
			Intent intent = new Intent(activity, LibraryDetail.class);
			intent.putExtra("id", book.get("id").toString());
			intent.putExtra("callnos", book.get("callnos"));
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
