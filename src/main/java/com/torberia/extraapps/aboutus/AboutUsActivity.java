package com.torberia.extraapps.aboutus;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.main.R;

import java.io.File;

public class AboutUsActivity extends AppCompatActivity {

    /**
     * TrustedUrlChecker reads the current URL through this field, so the field has to stay visible
     * within the package.
     */
    WutWebViewClient webViewClient;
    private IWutWebView webView;
    /**
     * Starts as the about page address. Each home press with history replaces it with the page
     * shown at that moment, and the clear-cache action reloads whatever it holds.
     */
    private String url;

    private static final String cacheDirName = "aboutus";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolBar);
        Log.e("campus_MD","toolbar:"+toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(toolbar.getNavigationIcon()!=null){
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        // getVersion falls back to "2.x", so a failed lookup gives version=2.x in the query.
        url = "http://www.campusapp.example/pages/about.html?version=" + getVersion(AboutUsActivity.this);
        doX5WebViewConstruction();
    }

    public void doX5WebViewConstruction() {
        webView = (IWutWebView) findViewById(R.id.about_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewClient = new WutWebViewClient(url, this);
        webView.getSettings().setDomStorageEnabled(true);

        // Must follow the webView assignment above, since setCacheMode reads webView.
        setCacheMode();

        // 1024*1024*8 = 8,388,608 bytes, an 8 MiB cap.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        // The clear-cache action rebuilds this same path to delete it, so the two must stay in
        // step.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + cacheDirName;
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setDatabasePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        //设置js接口
        BaseJSBridge baseJSBridge = new BaseJSBridge(this, url, new TrustedUrlChecker(this));
        // Page scripts reach the bridge under the name "token".
        webView.addJavascriptInterface(baseJSBridge, "token");

        webView.loadUrl(url);
        webView.setWebViewClient(webViewClient);
    }
/*
* 设置缓存
* */
    public void setCacheMode() {
        // The mode is chosen once, at setup. Online uses normal caching; offline serves cached
        // content and goes to the network only for what is missing.
        if (ApiRequest.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_us, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean consumed=true;
        switch (id){
            case android.R.id.home:
                if (webView.canGoBack()) {
                    url = webView.getUrl();
                    Log.d("xyz", "mUrl:" + url);
                    if (url == null || url.indexOf("file:///") != -1) {
                        finish();
                        consumed=super.onOptionsItemSelected(item);
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                    consumed=super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_clear:
                // true also drops the disk cache files; history is cleared and the cache folder
                // deleted before url is reloaded.
                webView.clearCache(true);
                webView.clearHistory();
                String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + cacheDirName;
                WutWebViewClient.deleteDir(new File(appCachePath));
                webView.loadUrl(url);
                Toast.makeText(this, "清除缓存成功,正在重新加载", Toast.LENGTH_SHORT).show();
                break;
            default:
                consumed=super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // This local shadows the field, so key-back navigation leaves url unchanged.
            String url = webView.getUrl();
            if (url == null || url.indexOf("file:///") != -1) {
                return super.onKeyDown(keyCode, event);
            } else {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    public String getVersion(Context context) {
        String versionNumber = "2.x";
        try {
            versionNumber = context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionNumber;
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
