/*
 * Shows the electricity query page ("电费") in a Tencent X5 WebView that has a progress bar.
 * onCreate styles the action bar. It then either builds the WebView at once, when the TBS core is
 * already initialised, or hands initCallback to QbSdk.preInit. initWebView enables JavaScript, DOM
 * storage and the app cache, registers the "token" bridge and loads the query page. PageClient
 * keeps navigation inside the site prefix and the bundled error page. The back key and the home
 * icon share one rule for stepping back in history.
 */
package com.oblaria.power;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;

/**
 * 电费查询的主页
 * 
 */
public class PowerActivity extends SherlockActivity {

	/**
	 * Stays null until initWebView runs, which is why both back handlers test it before use.
	 */
	private ProgressWebView webView;
	/**
	 * Used only when the TBS core is not yet initialised at onCreate.
	 */
	private QbSdk.PreInitCallback initCallback = new InitCallback(this);

	// 初始化WebView
	final void initWebView() {
		webView = (ProgressWebView) findViewById(R.id.powerWebView);
		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 设置ua
		String ua = webView.getSettings().getUserAgentString();
		// Appends app tokens to the default user agent instead of replacing it, so the stock
		// browser identification is kept.
		ua = ua + " TokenBrowser/1.0 iWut/1.3.0 ";
		webView.getSettings().setUserAgentString(ua);

		// 启用本地缓存
		webView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cache limit.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		// 设置js通讯
		webView.addJavascriptInterface(new JavaScriptinterface(this),
				"token");

		webView.setOnLongClickListener(new PowerLongClickListener(this));
		webView.loadUrl("http://wechat.campus.example/Web/Electric?from=iwut&platform=android");
		webView.setWebViewClient(new PageClient());
	}

	/**
	 * Returning false lets the WebView load the URL itself. Returning true means this client
	 * handled it.
	 */
	class PageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;
			Log.i("PowerWeb", "shouldOverrideUrlLoading" + url);

			// 只允许本站页面和错误页在当前WebView中打开
			if (url != null
					&& (url.startsWith("http://wechat.campus.example/") || url
							.startsWith("file:///android_asset/wutnewserror.html"))) {
				result = false;

			} else {
				result = true;

				// The error page URL is itself allowed above, so this load is not redirected
				// again.
				view.loadUrl("file:///android_asset/wutnewserror.html");
			}

			return result;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i("PowerWeb", "onPageStarted " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("PowerWeb", "onPageFinished " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView webView, int i, String s, String url) {
			super.onReceivedError(webView, i, s, url);
			Log.i("PowerWeb", "onReceivedError " + url);
			// Loads the error page into the activity's own view rather than the callback
			// parameter.
			PowerActivity.this.webView.loadUrl("file:///android_asset/wutnewserror.html");
		}

	}

	/**
	 * Static, so any SherlockActivity can take the same background, back icon, up navigation and
	 * title.
	 */
	public static void setupActionBar(SherlockActivity sherlockActivity) {

		ActionBar actionBar = sherlockActivity.getSupportActionBar();
		actionBar.setBackgroundDrawable(sherlockActivity.getResources()
				.getDrawable(R.drawable.actionbar_bg));
		actionBar.setIcon(R.drawable.info_titleback);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("电费");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power);

		setupActionBar(this);

		// 腾讯SDK初始化
		if (!QbSdk.isTbsCoreInited()) {
			// initWebView is not called on this branch, so the page is set up only through the
			// callback.
			QbSdk.preInit(this, initCallback);
		} else {
			initWebView();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes back only when there is history and the current page is neither the info page nor
		// the error page. Example: on wutnewserror.html with history, the key falls through to
		// default handling instead of returning to the failed page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			String url = webView.getUrl();
			Log.d("PowerWeb", "当前url:" + url);
			if (url != null
					&& url.indexOf("infomation.html") == -1 && url
							.indexOf("wutnewserror.html") == -1) {
				webView.goBack();
				return true;
			} else {

				return super.onKeyDown(keyCode, event);
			}
		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Uses the same back-navigation rule as onKeyDown, except that the fallback is finish().
		case android.R.id.home:
			// app icon in action bar clicked
			if (webView != null && webView.canGoBack()) {
				String url = webView.getUrl();
				Log.e("PowerWeb", "当前url:" + url);

				if (url != null
						&& url.indexOf("infomation.html") == -1 && url
								.indexOf("wutnewserror.html") == -1) {
					webView.goBack();
					return true;
				} else {
					finish();

				}

			} else {
				finish();
			}

			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Umeng session tracking; each onPause is paired with the onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
