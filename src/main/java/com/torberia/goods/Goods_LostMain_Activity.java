/*
 * Builds a three-tab screen, for lost items, found items and adding an entry, each tab hosting
 * Goods_Lost_Activity, Goods_PickUp_Activity or Goods_AddSW_Activity through an Intent.
 */
package com.torberia.goods;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class Goods_LostMain_Activity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tabs are added in this order, so the lost list is the tab shown first.
		super.onCreate(savedInstanceState);
		// 获取 TabHost 引用
		TabHost tabHost = getTabHost();
		// 添加第一个标签页
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("丢失")
				.setContent(new Intent(this, Goods_Lost_Activity.class)));
		// 添加第二个标签页
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("捡到")
				.setContent(new Intent(this, Goods_PickUp_Activity.class)));
        // 添加第三个标签页
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("添加信息")
				.setContent(new Intent(this, Goods_AddSW_Activity.class)));
	}

}
