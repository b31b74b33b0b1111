package com.torberia.library;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 图书馆主页搜索框：按下回车/搜索键时打开搜索页
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

	private final LibraryMainActivity activity;

	SearchEditorActionListener(LibraryMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String keyword = activity.searchBox.getText().toString().trim();
		if (keyword.length() == 0 && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
			Toast.makeText(activity, "你想搜啥", Toast.LENGTH_SHORT).show();
		} else if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
			Intent intent = new Intent(activity, LibrarySearchActivity.class);
			intent.putExtra("query", keyword);
			activity.startActivity(intent);
		}
		return true;
	}
}
