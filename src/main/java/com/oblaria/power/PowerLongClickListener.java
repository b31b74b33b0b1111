package com.oblaria.power;

import android.view.View;

/**
 * 长按电费页时不弹出系统的文字选择菜单
 */
public class PowerLongClickListener implements View.OnLongClickListener {

	public PowerLongClickListener(PowerActivity activity) {
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
