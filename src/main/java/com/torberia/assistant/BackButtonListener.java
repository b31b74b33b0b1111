/*
 * Click listener that finishes the given activity, so any view it is set on acts as a back button.
 */
package com.torberia.assistant;

import android.app.Activity;
import android.view.View;

public class BackButtonListener implements View.OnClickListener {
	private Activity mActivity;

	public BackButtonListener(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public void onClick(View arg0) {
		mActivity.finish();
	}

}
