/*
 * Shows an about page in a progress web view, or any URL passed as the "url" extra, with the title
 * changed in that case. AboutUsWebClient intercepts every link tap: portal links open a new
 * instance of this activity, and others go to an external viewer. Cache mode follows network
 * availability, and the options menu offers an update check, feedback and up navigation.
 */
package com.torberia.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.oblaria.power.ProgressWebView;
import com.torberia.assistant.ConnectServer;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.torberia.bus.main.R;
import com.torberia.infomation.Info_Activity;

public class AboutUsActivity extends SherlockActivity {
	ProgressWebView webView;
	Context context;
	String aboutUrl;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		webView = (ProgressWebView)this.findViewById(R.id.about_us_web);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		context = this;
		aboutUrl = "file:///android_asset/about.html";
		Intent intent = getIntent();
		String targetUrl = "http://portal.campusnews.example/staticpages/android/1_3_0/about.html";
		Info_Activity.setTitleStyle(this);
		// A passed URL replaces the default page and the title.
		if (intent.getStringExtra("url")!=null){
			targetUrl=getIntent().getStringExtra("url");
			getSupportActionBar().setTitle("使用须知");	
		}
		
		
		webView.loadUrl(targetUrl);		
		
		webView.setWebViewClient(new AboutUsWebClient());
		WebSettings webSettings = webView.getSettings();
		// Overrides the zoom settings made earlier, so zoom ends up off.
		webSettings.setBuiltInZoomControls(false);//是否启用内置缩放
		webSettings.setSupportZoom(false);//是否支持缩放
		
		// Online, normal caching applies; offline, cached pages are used even if expired, falling
		// back to the network.
		if(ConnectServer.isNetworkAvailable(context)){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); 
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); 
		}
		// setDisplayZoomControls exists from API 11 on, hence the version check.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB )
			webSettings.setDisplayZoomControls(false);//是否显示缩放按钮

	
	}
	
	class AboutUsWebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each matching link pushes a new activity onto the stack instead of navigating in
			// place.
			if (url.startsWith("http://portal")) {
				Intent intent = new Intent(AboutUsActivity.this,
						AboutUsActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// If no installed app can handle the link, the tap is ignored.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no installed app can open this link
				}
			}
			// Returning true means the web view never loads a tapped URL itself.
			return true;
		}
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
case android.R.id.home:
		finish();
		break;
	}
	// The home case finishes the activity and then falls through to return false.
	return false;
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
