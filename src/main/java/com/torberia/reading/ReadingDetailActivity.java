package com.torberia.reading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;
import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.main.R;
import com.torberia.umeng.share.ShareHelper;

import java.io.File;

public class ReadingDetailActivity extends AppCompatActivity {

    public IWutWebView readingWebView;
    private String link;
    private String title;
    private final String shareText = "掌上理工大为您呈现最新的理工动态";
    WutWebViewClient webViewClient;
    /**
     * Subfolder of the app cache directory, used as both the web app cache path and the database
     * path; the clear action deletes it.
     */
    private static String cacheDirName = "reading";
    private UMShareListener shareListener = new ShareResultListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints white the up arrow that the line above turns on.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        Intent intent = getIntent();
        link = intent.getStringExtra("link");
        title = intent.getStringExtra("title");

        // A missing or empty open_type falls back to the fixed push-detail event name.
        String open_type = intent.getStringExtra("open_type");
        if (open_type != null && !open_type.equals("")) {
            MobclickAgent.onEvent(ReadingDetailActivity.this, open_type);
        } else {
            MobclickAgent.onEvent(ReadingDetailActivity.this, "reading_push_detail");
        }

        initWebView();
    }

    private void initWebView() {
        readingWebView = (IWutWebView) findViewById(R.id.readingWebView);
        readingWebView.getSettings().setJavaScriptEnabled(true);
        readingWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewClient = new WutWebViewClient(link, this);

        //cache
        readingWebView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes is the app cache limit, kept under the reading folder
        // built next.
        readingWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + cacheDirName;
        readingWebView.getSettings().setAppCachePath(appCacheDir);
        readingWebView.getSettings().setDatabasePath(appCacheDir);
        readingWebView.getSettings().setAllowFileAccess(true);
        readingWebView.getSettings().setAppCacheEnabled(true);

        // Page scripts see the bridge under the name token; it is given the starting link and a
        // URL checker bound to this activity.
        readingWebView.addJavascriptInterface(new BaseJSBridge(this, link, new ReadingDetailUrlChecker(this)), "token");
        readingWebView.loadUrl(link);

        readingWebView.setWebViewClient(webViewClient);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK && readingWebView.canGoBack()) { //表示按返回键 时的操作
            String url = readingWebView.getUrl();
            if (url != null && (url.indexOf("file:///") == -1)) {
                readingWebView.goBack();   //后退
                flag = true;
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reading_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Follows the same rule as the back key, but the fallback calls finish explicitly
                // before the default handling.
                if (readingWebView.canGoBack()) {
                    String url = readingWebView.getUrl();
                    Log.e("ReadingDetail", "当前url:" + url);
                    if (url != null && (url.indexOf("file:///") == -1)) {
                        readingWebView.goBack();
                    } else {
                        finish();
                        flag = super.onOptionsItemSelected(item);
                    }
                } else {
                    finish();
                    flag = super.onOptionsItemSelected(item);
                }

                break;
            case R.id.menu_share:

                // A null screenshot means the share goes out as text, title and target link only,
                // without an image.
                ShareHelper.init();
                Bitmap bitmap = ShareHelper.captureScreenshot(readingWebView);
                if (bitmap != null) {
                    UMImage umImage1 = new UMImage(ReadingDetailActivity.this, bitmap);
                    // The share text is the title, then the link in parentheses, then a comma and
                    // the fixed shareText.
                    new ShareAction(ReadingDetailActivity.this).setDisplayList(ShareHelper.PLATFORMS).
                            withText(title+"(" + link + "), " + shareText).
                            withMedia(umImage1).
                            withTitle(title).withTargetUrl(link).
                            setCallback(shareListener).
                            open();
                } else {
                    new ShareAction(ReadingDetailActivity.this).setDisplayList(ShareHelper.PLATFORMS).withText(title+"(" + link + "), " + shareText).
                            withTitle(title).withTargetUrl(link).
                            setCallback(shareListener).
                            open();
                }
                break;
            case R.id.action_clear:
                // Clears the web view's cache and history, then deletes the cache folder on disk
                // before reloading.
                readingWebView.clearCache(true);
                readingWebView.clearHistory();

                String appCacheDir = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + cacheDirName;
                WutWebViewClient.deleteDir(new File(appCacheDir));
                // Reloads the current page, or the bundled error page from the app assets when
                // there is no URL; link is replaced, so later shares use this URL.
                link = readingWebView.getUrl();
                if (link == null)
                    link = "file:///android_asset/wutnewserror.html";
                readingWebView.loadUrl(link);
                Toast.makeText(this, "清除缓存成功,正在重新加载", Toast.LENGTH_SHORT).show();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library can finish a share started from the menu and call
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(ReadingDetailActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(ReadingDetailActivity.this);
    }
}
