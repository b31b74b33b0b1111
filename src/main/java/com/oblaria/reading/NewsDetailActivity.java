/*
 * Shows the news item whose id arrives in the "id" intent extra. onCreate binds the title views
 * and starts a background thread. That thread loads the article through ArticleLoader, stores it
 * in news, and signals successHandler or errorHandler with an empty message. A status of "ok" or
 * "empty" counts as success, while any other status or a null result counts as an error.
 */
package com.oblaria.reading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.oblaria.reading.model.NewsResponse;
import com.oblaria.reading.data.ArticleLoader;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;
import com.torberia.infomation.Info_Activity;

public class NewsDetailActivity extends SherlockActivity {

	private String newsId;
	private Intent intent;
	private TableLayout titleLayout;
	TextView titleText, sourceText, dateText, counterText;
	LinearLayout contentLayout;
	WebView contentView;
	NewsResponse news;
	/**
	 * Screen width in density units times 3/4. Example: 1080 wide at density 3.0 gives 360 * 0.75
	 * = 270.
	 */
	int contentHeight = (int) (ScreenSize.SCREENWIDTH
			/ ScreenSize.SCREENDENSITY * 3.0F / 4.0F);
	Context context = this;

	private Handler errorHandler = new ErrorHandler(this);

	private Handler successHandler = new SuccessHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Info_Activity.setTitleStyle(this);
		intent = getIntent();
		// Passed to ArticleLoader unchecked, so a missing extra reaches the loader as null.
		newsId = intent.getStringExtra("id");

		setContentView(R.layout.reading_news_details);

		titleLayout = (TableLayout) findViewById(R.id.newstitle_layout);
		titleText = (TextView) findViewById(R.id.newstitle_txt);
		sourceText = (TextView) findViewById(R.id.source_txt);
		dateText = (TextView) findViewById(R.id.date_txt);
		counterText = (TextView) findViewById(R.id.counter_txt);

		// Loading runs off the UI thread, and its outcome reaches the UI only through the two
		// handlers.
		Thread newsLoadRunnable = new Thread(new NewsLoadRunnable());
		newsLoadRunnable.start();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// app icon in action bar clicked
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onRestart() {

		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private class NewsLoadRunnable implements Runnable {
		@Override
		public void run() {
			// Gives this new worker thread a Looper. Each run uses a fresh Thread, so prepare is
			// not called twice on one thread.
			Looper.prepare();
			news = ArticleLoader.load(NewsDetailActivity.this, newsId);
			if (news != null) {
				// "empty" also takes the success path, so an article with no content is not
				// reported as an error.
				if (news.getStatus().equals("ok")
						|| news.getStatus().equals("empty")) {
					successHandler.sendEmptyMessage(0);
				} else {
					errorHandler.sendEmptyMessage(0);
				}
			} else {
				errorHandler.sendEmptyMessage(0);
			}
		}
	}

}
