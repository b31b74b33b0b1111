package com.torberia.extraapps.courseconsult;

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
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.WutWebViewToolBarLayout;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.TitleBarHost;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.CookieFlagStore;

import java.io.File;

public class CourseConsultActivity extends AppCompatActivity implements TitleBarHost {
    /**
     * Subfolder of the app cache dir used for both the app cache and the database path. The
     * clear-cache menu item rebuilds the same path to delete it, so both places must agree.
     */
    private static final String CACHE_DIR_NAME = "courseconsultwebview";
    private IWutWebView webView;
    private Toolbar toolBar;
    private WutWebViewToolBarLayout toolBarLayout;
    /**
     * Last URL read during a back navigation, used only for the local-page check.
     */
    private String currentUrl;
    private WutWebViewClient webClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_consult);

        toolBarLayout = (WutWebViewToolBarLayout) findViewById(R.id.toolBarLayout);
        toolBar = toolBarLayout.getToolBar();
        setSupportActionBar(toolBar);
        toolBarLayout.setOnExitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseConsultActivity.this.finish();
            }
        });
        toolBarLayout.setOnBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no web view or no history, back closes the screen; otherwise a null or
                // local file URL also closes it instead of stepping back.
                if (webView == null || !webView.canGoBack()) {
                    CourseConsultActivity.this.finish();
                } else {
                    currentUrl = webView.getUrl();
                    if (currentUrl == null || currentUrl.contains("file:///")) {
                        CourseConsultActivity.this.finish();
                    } else {
                        webView.goBack();
                    }
                }
            }
        });
        doX5WebViewConstruction();
    }

    public void doX5WebViewConstruction() {
        webView = (IWutWebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Created before the bridge so the bridge's callback can reach it; that callback reads the
        // client's current URL on each call, not once here.
        webClient = new WutWebViewClient("https://app.example/room", this);
        webSettings.setDomStorageEnabled(true);                                 // 开启本地DOM存储
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);                        // 设置缓存大小8M
        String appCachePath = getApplicationContext()
                .getCacheDir().getAbsolutePath()
                + File.separator + CACHE_DIR_NAME;
        // The database path reuses the cache folder, so deleting CACHE_DIR_NAME removes both.
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        // Chosen once at setup; a later network change does not alter the mode.
        setCacheMode(webView);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // The page sees the bridge as the JavaScript object token, and the callback lets the
        // bridge ask whether the web view's current URL passes WutWebViewClient.isSafeUrl.
        webView.addJavascriptInterface(new BaseJSBridge(this, "https://app.example/room", new BaseJSBridge.UrlAllowedCallback() {
            @Override
            public boolean isUrlAllowed() {
                return WutWebViewClient.isSafeUrl(webClient.getCurrentUrl());
            }
        }, webView), "token");
        // Runs before loadUrl so a pending cookie reset happens before the first request.
        initCookieManager();
        webView.setWebViewClient(webClient);
        webView.loadUrl("https://app.example/room");
    }


    public void initCookieManager() {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieFlagStore flagStore = new CookieFlagStore(this);
        // Cookies and web storage are wiped together, and only when the store reports a reset is
        // due; cookies are accepted in either case.
        if (flagStore.needClearCookie()) {
            cookieManager.removeAllCookie();
            WebStorage.getInstance().deleteAllData();
            flagStore.setFlag(5);
        }
        cookieManager.setAcceptCookie(true);
    }

    /**
     * 根据网络情况设置Cache模式
     */
    public void setCacheMode(IWutWebView webView) {
        // When offline, cached copies are served even if stale, so the page can still open from
        // the cache folder.
        if (ApiRequest.isNetworkAvailable(this))//当前网络联通
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//默认加载
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//有缓存就加载缓存
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_course_consult, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Clears the engine's cache and history, deletes the cache folder on disk, then
            // reloads the start page.
            case R.id.action_clear:
                webView.clearCache(true);
                webView.clearHistory();
                String appCachePath = getApplicationContext()
                        .getCacheDir().getAbsolutePath()
                        + File.separator + CACHE_DIR_NAME;
                WutWebViewClient.deleteDir(new File(appCachePath));
                webView.loadUrl("https://app.example/room");
                Toast.makeText(this, "清除缓存成功,正在重新加载", Toast.LENGTH_SHORT).show();
                return true;
            case android.R.id.home:
                // Same rule as the toolbar back button. After a finish the call still falls
                // through to the superclass, while a web step back is reported as handled.
                if (webView.canGoBack()) {
                    currentUrl = webView.getUrl();
                    Log.d("CourseConsult", "mUrl:" + currentUrl);
                    if (currentUrl == null || currentUrl.contains("file:///"))
                        finish();
                    else {
                        webView.goBack();
                        return true;
                    }
                } else
                    finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only while the web view has history; other keys
        // and a history-less view get default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            String currentUrl = webView.getUrl();
            // 本地页面不在网页内回退，交由默认处理
            if (currentUrl == null || currentUrl.contains("file:///"))
                return super.onKeyDown(keyCode, event);
            // The key is consumed so the activity stays open while stepping back.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent records the time this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setTitle(String title) {
        // Empty titles are ignored, keeping the current one.
        if (toolBarLayout != null && !TextUtils.isEmpty(title))
            toolBarLayout.setTitle(title);
    }

    @Override
    public void setTitleColor(String titleColor) {
        if (toolBarLayout != null && !TextUtils.isEmpty(titleColor)) {
            try {
                // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException on anything else. Both catches only log, so a bad value
                // leaves the title color as it was.
                toolBarLayout.setTitleTextColor(Color.parseColor(titleColor));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setToolBarBG(String toolBarBG) {
        // Also requires toolBar, though the color is applied through toolBarLayout.
        if (toolBarLayout != null && !TextUtils.isEmpty(toolBarBG) && toolBar != null) {
            try {
                int color = Color.parseColor(toolBarBG);
                toolBarLayout.setToolBarBackgroundColor(color);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setStatusBarColor(String statusBarBG) {
        // Window.setStatusBarColor exists only from API 21, so older devices skip the change
        // entirely.
        if (!TextUtils.isEmpty(statusBarBG) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                try {
                    window.setStatusBarColor(Color.parseColor(statusBarBG));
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
            toolBarLayout.setExitBtnVisibility(visibility);
        }
    }
}
