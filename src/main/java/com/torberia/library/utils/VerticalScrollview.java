/*
 * Forces every measure pass to give the content an AT_MOST height with a very large bound, in
 * place of the parent's limit, while the width spec is passed on unchanged.
 */
package com.torberia.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {

	public VerticalScrollview(Context context) {
		super(context);
	}

	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Overriding the height only keeps the parent's width constraints as they are.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// let the height grow up to a very large bound so the whole content is measured
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
	}
}
