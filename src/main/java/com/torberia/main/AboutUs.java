package com.torberia.main;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torberia.bus.main.R;
import com.torberia.infomation.Info_Activity;

/**
 * This activity shows description information about the developers of this App.
 */
public class AboutUs extends SherlockActivity {

	String aboutus_load_url;
	WebView web;
	Context mContext;

	/**
	 * Init components in the view of this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		MobclickAgent.onError(this);


		MobclickAgent.updateOnlineConfig(this);


		web = (WebView) findViewById(R.id.web);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setSupportZoom(true);
		aboutus_load_url = "file:///android_asset/about.html";
		web.loadUrl(aboutus_load_url);
		// Set action bar's style and title
		Info_Activity.setTitleStyle(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.about_us, menu);
		return true;
	}

	/**
	 * Action bar menu items click response function
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = false;
			break;
		case R.id.check_update:
			UmengUpdateAgent.update(this);
			break;
		case R.id.feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		default:
			result = false;
		}
		return result;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
