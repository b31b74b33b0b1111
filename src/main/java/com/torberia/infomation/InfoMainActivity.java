package com.torberia.infomation;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.torberia.bus.main.R;

/**
 * 资讯页共用的标题栏样式（与 Info_Activity.setTitleStyle 相同）
 */
public class InfoMainActivity {

	public static void setupActionBar(SherlockActivity sa) {
		ActionBar ab = sa.getSupportActionBar();
		ab.setBackgroundDrawable(sa.getResources().getDrawable(R.drawable.info_titlebg));
		ab.setIcon(R.drawable.info_titleback);
		ab.setDisplayHomeAsUpEnabled(true);
	}
}
