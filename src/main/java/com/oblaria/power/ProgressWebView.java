/*
 * An X5 WebView subclass that overlays a 10-pixel-high horizontal ProgressBar, added as a child
 * view at the top. ProgressChromeClient shows the bar and updates it during loads, then hides it
 * at 100. onScrollChanged moves the bar to the scroll offset so it stays at the visible top.
 * Installing another WebChromeClient would replace ProgressChromeClient and stop the bar from
 * updating.
 */
package com.oblaria.power;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The horizontal style is what makes setProgress draw a determinate fill.
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0);
		progressbar.setLayoutParams(lp);
		progressbar.setBackgroundColor(Color.TRANSPARENT);
		addView(progressbar);
		setWebChromeClient(new ProgressChromeClient());
	}

	@Override
	protected void onScrollChanged(int nScrollX, int nScrollY, int nOldX,
			int nOldY) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		// Example: scrolled to y=400, the bar is placed at content y=400, which is the top of the
		// viewport.
		lp.x = nScrollX;
		lp.y = nScrollY;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(nScrollX, nScrollY, nOldX, nOldY);
	}
	
	public class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Any value below 100 makes the bar visible again, so a new load after a finished one
			// shows it once more.
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE)
					progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);

			}
			super.onProgressChanged(view, newProgress);
		}

	}

}
