package com.torberia.library;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

/**
 * 我的书架：长按一本书弹出“取消收藏”（底部的“获取更多”除外）
 */
class ShelfContextMenuListener implements View.OnCreateContextMenuListener {

	private final LibShelfActivity activity;

	ShelfContextMenuListener(LibShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info.position != activity.items.size()) {
			menu.add("取消收藏");
		}
	}
}
