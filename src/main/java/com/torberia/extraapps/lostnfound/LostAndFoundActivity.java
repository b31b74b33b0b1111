/*
 * Shows one fixed remote web page in a web view under a custom toolbar layout, and lets the page
 * restyle that toolbar through the TitleBarHost callbacks at the end. onCreate wires the toolbar's
 * exit and back buttons, then calls doX5WebViewConstruction, which configures the web view,
 * creates the WutWebViewClient, exposes a script bridge, runs initCookieManager, and only then
 * attaches the client and loads the page. The toolbar back button, the home menu item and the
 * hardware back key share one rule: step back in the web history, unless there is none or the
 * current URL is a local file URL, in which case the activity closes. The webView and url fields
 * are shared by all of these handlers.
 */
package com.torberia.extraapps.lostnfound;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.TitleBarHost;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.commen.WutWebViewToolBarLayout;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.CookieFlagStore;

import java.io.File;

public class LostAndFoundActivity extends AppCompatActivity implements TitleBarHost{
    private static final String TAG="LostAndFoundActivity";
    /**
     * Assigned in doX5WebViewConstruction and null until then, which is why the toolbar back
     * listener checks it for null.
     */
    private IWutWebView webView;
    private WutWebViewClient webClient;
    private Toolbar toolBar;
    private WutWebViewToolBarLayout toolBarLayout;
    /**
     * Holds the URL the back handlers last read from the web view; it is overwritten on every back
     * press and carries no other state.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_and_found);

        //初始化工具条
        toolBarLayout =(WutWebViewToolBarLayout)findViewById(R.id.toolBarLayout);
        // The Toolbar comes from the layout, so the support action bar and WutWebViewToolBarLayout
        // drive the same view and the menu items land on it.
        toolBar = toolBarLayout.getToolBar();

        //设置Support ActionBar
        setSupportActionBar(toolBar);
        toolBarLayout.setOnExitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LostAndFoundActivity.this.finish();
            }
        });
        toolBarLayout.setOnBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView==null || !webView.canGoBack()){
                    LostAndFoundActivity.this.finish();
                }else {
                    url = webView.getUrl();
                    if(url==null || url.contains("file:///")){
                        LostAndFoundActivity.this.finish();
                        return;
                    }
                    webView.goBack();
                }

            }
        });
        // Runs after the toolbar listeners are set, so the buttons already work while the page is
        // loading.
        doX5WebViewConstruction();
    }

    //创建webView
    @SuppressLint("SetJavaScriptEnabled")
    public void doX5WebViewConstruction(){
        // The layout's web view must implement IWutWebView, or this cast throws
        // ClassCastException.
        webView = (IWutWebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The client is created before the script bridge because the bridge's UrlAllowedCallback reads
        // webClient.getCurrentUrl() each time the page asks. webClient must therefore stay non-null for
        // as long as the page can call the bridge.
        webClient = new WutWebViewClient("https://web.campus.example/lost", this);
        webSettings.setDomStorageEnabled(true); // 开启DOM缓存，关闭则H5 localStorage不可用

        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 设置appCache最大空间为8M
        // Resolves to the app cache directory plus "/LostAndFoundActivity". The action_clear menu
        // handler builds this same path and deletes it, so the two must stay in step.
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + TAG;
        webSettings.setAppCachePath(appCachePath); // 设置缓存路径
        // The web database shares the app cache directory, so clearing that directory also removes
        // it.
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAllowFileAccess(true);

        // 根据网络状态设置缓存模式
        setCacheMode(webView);

        // 适应屏幕宽度
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //  设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // 不显示缩放按钮图标
        webSettings.setDisplayZoomControls(false);

        // 先加载本地图片,再跳转到网络
        webSettings.setBlockNetworkImage(true);

        // 设置图片加载的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The page's JavaScript reaches the bridge under the name "token". Its isUrlAllowed answer
        // is computed on each call from the client's current URL, so a later navigation is still
        // picked up.
        webView.addJavascriptInterface(new BaseJSBridge(this, "https://web.campus.example/lost", new BaseJSBridge.UrlAllowedCallback() {
            @Override
            public boolean isUrlAllowed() {
                return WutWebViewClient.isSafeUrl(webClient.getCurrentUrl());
            }
        }, webView), "token");

        // Runs before loadUrl, so any cookie and storage wipe finishes before the first request
        // goes out.
        initCookieManager();

        // The client is attached before loadUrl so that the first navigation already passes
        // through it.
        webView.setWebViewClient(webClient);
        webView.loadUrl("https://web.campus.example/lost");
    }

    // 初始化cookie设置，需要时清除cookie和storage
    public void initCookieManager(){
        CookieManager cookieManager = CookieManager.getInstance();
        CookieFlagStore cookieFlagStore = new CookieFlagStore(this);
        // CookieFlagStore decides whether a wipe is due. After wiping cookies and web storage, the
        // code writes flag value 6 back to the store. The store's logic decides whether the next
        // needClearCookie call repeats the wipe.
        if (cookieFlagStore.needClearCookie()) {
            cookieManager.removeAllCookie(); // 清除所有cookie
            WebStorage.getInstance().deleteAllData(); // 清除storage
            cookieFlagStore.setFlag(6);
        }
        // Cookie acceptance is switched on in both branches, whether or not a wipe happened.
        cookieManager.setAcceptCookie(true);
    }

    /**
     * 根据是否有网络 设置cacheMode
     *
     * @param webView
     */
    public void setCacheMode(IWutWebView webView) {
        // Connectivity is read at call time. With a network, cache-control headers decide; without
        // one, cached pages are used first so the page can still open offline.
        if (ApiRequest.isNetworkAvailable(this)) {
            // LOAD_DEFAULT: 根据cache-control决定是否从网络上取数据
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // LOAD_CACHE_ELSE_NETWORK: 优先使用本地缓存数据
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lost_n_found, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Follows the same back rule as the toolbar button. It returns true only after
                // actually navigating back. Otherwise finish() is called and the break hands the
                // item on to the superclass.
                if(webView.canGoBack()){
                    url = webView.getUrl();
                    Log.d("WebView", "mUrl:" + url);
                    if(url==null || url.contains("file:///")){
                        finish();
                        break;
                    }

                    webView.goBack();
                    return true;
                }else{
                    finish();
                }
                break;

            // Clears the web view cache and history, deletes the app cache directory, and reloads
            // the start page. Because history is gone, the next back press closes the activity.
            case R.id.action_clear:
                //清理缓存
                webView.clearCache(true);
                webView.clearHistory();

                String appCachePath = getApplicationContext().getCacheDir()
                        .getAbsolutePath()
                        + File.separator + TAG;
                WutWebViewClient.deleteDir(new File(appCachePath));
                webView.loadUrl("https://web.campus.example/lost");
                Toast.makeText(this,"清除缓存成功,正在重新加载",Toast.LENGTH_SHORT).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only while the web view has history. A local file URL is
        // passed to the superclass, whose default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            String url = webView.getUrl();
            if(url==null || url.contains("file:///")){
                return super.onKeyDown(keyCode, event);
            }

            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // MobclickAgent.onResume here is matched by MobclickAgent.onPause in onPause, so the
        // analytics session covers exactly the activity's visible period.
        super.onResume();

        // 统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void setTitle(String title) {
        // A null or empty title from the page is ignored, so the previous title stays.
        if (toolBarLayout != null && !TextUtils.isEmpty(title)) {
            toolBarLayout.setTitle(title);
        }
    }

    @Override
    public void setTitleColor(String titleColor) {
        if (toolBarLayout != null && !TextUtils.isEmpty(titleColor)) {
            // Color.parseColor accepts forms such as "#ff0000", "#80ff0000" or "red". A malformed
            // string throws, is logged, and the title color stays as it was.
            try {
                toolBarLayout.setTitleTextColor(Color.parseColor(titleColor));
            } catch (NumberFormatException e) {
                // TODO: 统一异常处理
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setToolBarBG(String backgroundColor) {
        // Also requires toolBar to be non-null, although the color is applied through
        // toolBarLayout.
        if (toolBarLayout != null && !TextUtils.isEmpty(backgroundColor) && toolBar != null) {
            try {
                int bgColor = Color.parseColor(backgroundColor);
                toolBarLayout.setToolBarBackgroundColor(bgColor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setStatusBarColor(String statusBarColor) {
        // Window.setStatusBarColor exists only from API 21 (LOLLIPOP), so on older devices this
        // call does nothing.
        if (!TextUtils.isEmpty(statusBarColor) && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (null != window) {
                try {
                    window.setStatusBarColor(Color.parseColor(statusBarColor));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setExitBtnVisibility(int visibility) {
        if (toolBarLayout != null) {
            // The value is passed through unchanged, so callers use View constants such as
            // View.VISIBLE or View.GONE.
            toolBarLayout.setExitBtnVisibility(visibility);
        }
    }
}
