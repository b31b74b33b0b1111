package com.torberia.library;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 我的书架：点一本书打开书目详情
 */
class ShelfItemClickListener implements AdapterView.OnItemClickListener {

	private final LibShelfActivity activity;

	ShelfItemClickListener(LibShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		try {
			Intent intent = new Intent(activity, LibraryDetail.class);
			intent.putExtra("id", activity.items.get(position).get("id"));
			intent.putExtra("callnos", activity.items.get(position).get("callnos"));
			activity.startActivity(intent);
		} catch (IndexOutOfBoundsException e) {
			// 点到的是底部的“获取更多”
		}
	}
}
