/*
 * Shows the feedback web page in a WebView with a JavaScript bridge. onCreate tints the toolbar
 * and calls doX5WebViewConstruction, which enables JavaScript and DOM storage and points app cache
 * and database storage at one cache subdirectory. It then registers a plain BaseJSBridge as
 * "token", guarded by FeedbackUrlChecker, and loads the page. That checker reads this activity's
 * webViewClient, so the client is built before the bridge is registered. Up and back walk web
 * history, and the clear menu item wipes cached data and reloads.
 */
package com.torberia.extraapps.feedback;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebSettings;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.main.R;

import java.io.File;

public class TorberiaFeedBackActivity extends AppCompatActivity {

    /**
     * Names the cache subdirectory that both the WebView storage settings and the clear action's
     * delete use.
     */
    private static final String cacheDirName = "feedbackwebview";
    private IWutWebView webView;
    /**
     * Package-visible so FeedbackUrlChecker can read the URL this client currently tracks.
     */
    WutWebViewClient webViewClient;//错误处理，跳转拦截
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torberia_feed_back);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolBar);
        Log.e("campus_MD", "toolbar:" + toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tinted only if the toolbar actually has a navigation icon, avoiding a null dereference.
        if(toolbar.getNavigationIcon()!=null){
            toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        doX5WebViewConstruction();
    }

    public void doX5WebViewConstruction(){
        webView = (IWutWebView) findViewById(R.id.feedbackWebView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewClient = new WutWebViewClient("http://app.campusnews.example/pages/feedback.html",this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Relies on webView already being assigned above.
        setCacheMode();
        // 8 MiB limit: 1024*1024*8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024*1024*8);
        // The clear action builds this path the same way; keep both in step.
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath()+ File.separator+ cacheDirName;//设置存储路径
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        this.webView.addJavascriptInterface(new BaseJSBridge(this,"http://app.campusnews.example/pages/feedback.html",new FeedbackUrlChecker(this)), "token");

        webView.loadUrl("http://app.campusnews.example/pages/feedback.html");
        webView.setWebViewClient(webViewClient);
    }


    /**
     * Chosen once during setup: LOAD_DEFAULT when online, LOAD_CACHE_ELSE_NETWORK offline so
     * stored pages are served first.
     */
    public void setCacheMode(){
        if (ApiRequest.isNetworkAvailable(this)){
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_torberia_feed_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                if (webView.canGoBack()) {
                    currentUrl = webView.getUrl();
                    Log.d("webview_nav","mUrl:"+currentUrl);
                    if(currentUrl!=null&&currentUrl.indexOf("file:///")==-1){
                        webView.goBack();
                        return true;
                    }else {
                        finish();
                    }
                }else{
                    finish();
                }
                return super.onOptionsItemSelected(item);
            }

            case R.id.action_clear:{
                // Order matters: drop the WebView's cache and history, remove the storage
                // directory, then reload the start page.
                webView.clearCache(true);
                webView.clearHistory();
                String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath()+File.separator+cacheDirName;//设置存储路径
                WutWebViewClient.deleteDir(new File(appCachePath));
                webView.loadUrl("http://app.campusnews.example/pages/feedback.html");
                Toast.makeText(this,"清除缓存成功,正在重新加载",Toast.LENGTH_SHORT).show();
                return true;
            }
            default:return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            String currentUrl = webView.getUrl();
            if(currentUrl!=null&&currentUrl.indexOf("file:///")==-1){
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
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
