/*
 * Reuses the about-us layout to show a bundled HTML asset in a progress web view under a fixed
 * calendar title. The options menu matches the about screen's: update check, feedback, and up
 * navigation that finishes the activity.
 */
package com.torberia.main;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.oblaria.power.ProgressWebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torberia.bus.main.R;
import com.torberia.infomation.Info_Activity;

public class SchoolCallendarActivity extends SherlockActivity {
	ProgressWebView webView;
	String aboutUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		webView = (ProgressWebView)this.findViewById(R.id.about_us_web);
		// Zoom stays enabled here, unlike AboutUsActivity, which turns it off later.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		aboutUrl = "file:///android_asset/about.html";
		// The page comes from app assets, so it loads without a network.
		webView.loadUrl(aboutUrl);
		Info_Activity.setTitleStyle(this);
		this.getSupportActionBar().setTitle("校历");
	}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getSupportMenuInflater().inflate(R.menu.about_us, menu);
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.check_update:
		UmengUpdateAgent.update(this);
		return true;
	case R.id.feedback:
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
		return true;
// Finishes, then breaks out to return false like unhandled items.
case android.R.id.home:
		finish();
		break;
	}
	return false;
}
@Override
public void onResume() {
    super.onResume();
    // Analytics session tracking is paired with onPause.
    MobclickAgent.onResume(this);
}

@Override
public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
}
}
