package com.torberia.assistant;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 角标：附在目标控件上的小文字块（位置 1 为右上角，边距单位 px）
 */
public class BadgeView extends TextView {
	private View target;
	private int badgePosition;
	private int badgeMargin;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	public void setBadgeMargin(int margin) {
		badgeMargin = margin;
	}

	public void setBadgeBackgroundColor(int color) {
		setBackgroundColor(color);
	}
}
