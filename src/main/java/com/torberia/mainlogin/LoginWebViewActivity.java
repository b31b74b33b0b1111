/*
 * Hosts a web login page in a WebView and turns the page's encrypted callback into a stored,
 * logged-in account. initWebView clears all cookies and web storage, registers JsLoginBridge under
 * the name "token" and loads the fixed url. When the page calls token.login, the bridge runs its
 * inherited URL check, decrypts the payload with AESHelper and hands the text to LoginDataProcess.
 * That method parses it into StuInfo, fetches the library password by card number, saves both,
 * marks the account logged in, sets cookie flags and finishes with RESULT_OK. Back, exit and the
 * back key step through page history or close the screen, and the TitleBarHost methods let callers
 * restyle the toolbar and status bar.
 */
package com.torberia.mainlogin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.umeng.analytics.MobclickAgent;
import com.torberia.ali.component.AdStatistics;
import com.torberia.bus.commen.AppConstants;
import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.DebugLog;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.TitleBarHost;
import com.torberia.bus.commen.WutWebViewClient;
import com.torberia.bus.commen.WutWebViewToolBarLayout;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.mainlogin.crypto.AESHelper;
import com.torberia.whutwlan.config.PortalSettings;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWebViewActivity extends AppCompatActivity implements TitleBarHost {

    private WutWebViewClient webViewClient;
    private Toolbar toolbar;
    /**
     * Fixed in onCreate before initWebView, which passes it to the web view client and the bridge
     * and then loads it.
     */
    public String url;
    public IWutWebView loginWebView;
    /**
     * Subdirectory of the app cache dir used for both the WebView app cache and its databases.
     */
    private static String CACHE_DIR_NAME = "login_webview";
    private WutWebViewToolBarLayout toolBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "https://api.campusapp.example/login";
        setContentView(R.layout.activity_login_webview);
        toolBarLayout = (WutWebViewToolBarLayout) findViewById(R.id.toolBarLayout);
        toolbar = toolBarLayout.getToolBar();

        setSupportActionBar(toolbar);

        // Exit always cancels, returning the launching intent with RESULT_CANCELED whatever page
        // is showing.
        toolBarLayout.setOnExitOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = LoginWebViewActivity.this.getIntent();
                LoginWebViewActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                LoginWebViewActivity.this.finish();
            }
        });

        toolBarLayout.setOnBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWebView != null && loginWebView.canGoBack()) {
                    String currentUrl = loginWebView.getUrl();
                    Log.e("nav_dbg", "当前url:" + currentUrl);
                    if (currentUrl == null || currentUrl.indexOf("file:///") != -1) {
                        Intent intent = LoginWebViewActivity.this.getIntent();
                        LoginWebViewActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                        LoginWebViewActivity.this.finish();
                    } else {
                        loginWebView.goBack();
                    }
                } else {
                    Intent intent = LoginWebViewActivity.this.getIntent();
                    LoginWebViewActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                    LoginWebViewActivity.this.finish();
                }
            }
        });

        initWebView();
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        loginWebView = (IWutWebView) findViewById(R.id.loginWebView);
        WebSettings settings = loginWebView.getSettings();
        // JavaScript must stay enabled: the page reaches the app only through the "token"
        // interface added below.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        // Created before the bridge because the bridge's URL callback reads
        // webViewClient.getCurrentUrl() each time it runs.
        webViewClient = new WutWebViewClient(url, this);

        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache, stored under the cache path built next.
        settings.setAppCacheMaxSize(8 * 1024 * 1024L);
        settings.setSavePassword(false);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + CACHE_DIR_NAME;
        settings.setAppCachePath(appCachePath);
        settings.setDatabasePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Cache mode is picked once, from the network state at startup.
        setCacheMode(loginWebView);
        settings.setSupportZoom(true);// 启用支持缩放
        settings.setBuiltInZoomControls(true); // 启用内置缩放装置
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);// 将图片调整到合适的大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        // The callback is evaluated on each call, testing whatever URL the client reports at that
        // moment, not the one loaded at startup.
        loginWebView.addJavascriptInterface(new JsLoginBridge(this, url, new BaseJSBridge.UrlAllowedCallback() {
            @Override
            public boolean isUrlAllowed() {
                return WutWebViewClient.isSafeUrl(webViewClient.getCurrentUrl());
            }
        }, loginWebView), "token");

        // Cookies and web storage are wiped before the first load, so the login page starts
        // without any earlier session.
        initCookieManager();

        DebugLog.d("login_dbg", "---------------postUrl");

        // Client and chrome client are set before loadUrl so the first load already goes through
        // them.
        loginWebView.setWebViewClient(webViewClient);

        loginWebView.setWebChromeClient(new WebChromeClient() {
        });

        loginWebView.loadUrl(url);
    }


    /**
     * 处理网页登录回调返回的数据，并保存登录信息
     */
    public void LoginDataProcess(String data) {
        // Each stepN log reports the milliseconds spent since the previous step, for timing the
        // callback.
        long time1 = System.currentTimeMillis();
        Log.d("wt_zhlgdlogin", "jscallback start at UTC " + time1 + ",step0");
        // Trailing text after the JSON is cut at the first closing brace, not the last:
        // '{"a":1}xyz' becomes '{"a":1}'; text with no brace is left as is and then fails to
        // parse.
        if (!data.endsWith("}") && data.indexOf("}") != -1) { // 尾部不合法时截断到第一个 } 为止
            data = data.substring(0, data.indexOf("}")) + "}";
        }

        long time2 = System.currentTimeMillis();
        Log.d("wt_zhlgdlogin", "step1 spent " + (time2 - time1) + " ms.");

        Log.d("login_dbg", "login data received, length=" + data.length());

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(data);
            Log.d("login_dbg", "login data parsed");
        } catch (JSONException e) {
            // Unparsable data ends the login silently: nothing is saved and the screen stays open.
            e.printStackTrace();
            return;
        }

        long time3 = System.currentTimeMillis();
        Log.d("wt_zhlgdlogin", "step2 spent " + (time3 - time2) + " ms.");

        StuInfo stuInfo;
        try {
            stuInfo = new StuInfo(jsonObj, 0);
        } catch (JSONException e) {
            // Missing required fields are logged and shown as a toast, and the method returns
            // before anything is stored.
            AdStatistics.logEvent("account_op", "logindataerr, from=loginwebpage token object callback, returndata=" + jsonObj);
            Toast.makeText(getBaseContext(), "获取不到部分重要属性，将造成异常", Toast.LENGTH_SHORT).show();
            stuInfo = null;
            return;
        }

        long time4 = System.currentTimeMillis();
        Log.d("wt_zhlgdlogin", "step3 spent " + (time4 - time3) + " ms.");

        String libPwd = "";
        /** 根据 cardno 单独获取图书馆密码*/
        String getlibpwdurl = "https://web.campusapp.example/act/library.php?cardno=" + stuInfo.getCardno();
        FileDownloader libPwdDownloader;

        try {

            libPwdDownloader = new FileDownloader(getlibpwdurl);
            // Timeouts are set low for this request; on a CountdownException libPwd stays empty
            // and the login still continues, storing an empty library password.
            libPwdDownloader.setTimeouts(3, 3, 3);
            libPwd = libPwdDownloader.request();
        } catch (CountdownException e) {
            AdStatistics.logEvent("account_op", "logindataerr, reason=GET " + getlibpwdurl + " Timeout");
            e.printStackTrace();
        }
        stuInfo.setLibPwd(libPwd);

        long time5 = System.currentTimeMillis();
        Log.d("wt_zhlgdlogin", "step4 spent " + (time5 - time4) + " ms.");


        StuInfoStore stuInfoLoader = new StuInfoStore(getBaseContext());
        // The library password is written both into the saved record and into PortalSettings.
        stuInfoLoader.saveStuInfo(stuInfo);

        PortalSettings portalSettings = new PortalSettings(getBaseContext());
        portalSettings.setPassword(libPwd);

        String nameStr = stuInfo.getName();

        Toast.makeText(getBaseContext(), "登录成功!\n" + nameStr + "  欢迎回来", Toast.LENGTH_SHORT).show();

        Log.d("wt_zhlgdlogin", "step5 spent " + (System.currentTimeMillis() - time5) + " ms.");


        // Same completion sequence as LoginPageActivity: logged-in flag, then the cookie card
        // order with the same literal, then initCookieData, then RESULT_OK and finish.
        new AccountState(getBaseContext()).setLoggedIn(true);
        CookieFlagStore cookieFlagStore = new CookieFlagStore(getBaseContext());
        cookieFlagStore.setCardsOrder("0164352");
        cookieFlagStore.initCookieData();
        AdStatistics.logEvent("account_op", "login, result=success, way=web_zhlgd, imei=" + AppConstants.imei);

        Log.d("login_dbg", "mark A");
        LoginWebViewActivity.this.setResult(Activity.RESULT_OK, this.getIntent());

        LoginWebViewActivity.this.finish();
    }

    /**
     * 设置缓存模式
     *
     * @param webView webview
     */
    public void setCacheMode(IWutWebView webView) {
        if (ApiRequest.isNetworkAvailable(LoginWebViewActivity.this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * 清除cookie 授权cookie
     */
    public void initCookieManager() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        WebStorage.getInstance().deleteAllData();
        cookieManager.setAcceptCookie(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && loginWebView.canGoBack()) {

            String currentUrl = loginWebView.getUrl();
            if (currentUrl == null || currentUrl.indexOf("file:///") != -1) {
                return super.onKeyDown(keyCode, event);
            }
            loginWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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

    @Override
    public void setTitle(String title) {
        if (toolBarLayout != null && !TextUtils.isEmpty(title)) {
            toolBarLayout.setTitle(title);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setStatusBarColor(String color) {
        // Setting the status bar color needs API 21; empty strings and values Color.parseColor
        // rejects are ignored.
        if (!TextUtils.isEmpty(color) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                try {
                    window.setStatusBarColor(Color.parseColor(color));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setTitleColor(String color) {
        // Null or empty colors are skipped, and unparsable ones are caught and leave the title
        // color unchanged.
        if (toolBarLayout != null && !TextUtils.isEmpty(color)) {
            try {
                toolBarLayout.setTitleTextColor(Color.parseColor(color));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setToolBarBG(String color) {
        // Also requires the toolbar found in onCreate, so calls made before setup do nothing.
        if (toolBarLayout != null && !TextUtils.isEmpty(color) && toolbar != null) {
            try {
                int colorInt = Color.parseColor(color);
                toolBarLayout.setToolBarBackgroundColor(colorInt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setExitBtnVisibility(int visibility) {
        if (toolBarLayout != null) {
            // Ignored until the toolbar layout has been found in onCreate.
            toolBarLayout.setExitBtnVisibility(visibility);
        }
    }

    /**
     * Static nested class registered as the page's "token" object; it keeps the activity passed at
     * construction to deliver decrypted login data.
     */
    private static class JsLoginBridge extends BaseJSBridge {
        LoginWebViewActivity activity = null;
        WeakReference<LoginWebViewActivity> activityRef;

        public JsLoginBridge(LoginWebViewActivity activity, String url, BaseJSBridge.UrlAllowedCallback checkManager, IWutWebView webView) {
            super(activity.getApplicationContext(), url, checkManager, webView);
            activityRef = new WeakReference<LoginWebViewActivity>(activity);
            this.activity = activityRef.get();
        }

        @JavascriptInterface
        public void login(String newData) {

            // Calls arrive from the page's JavaScript and return without effect when the inherited
            // URL check rejects them.
            if (!urlChecker.isUrlAllowed()) return;

            AESHelper aesHelper = new AESHelper();
            // Decrypts the page's payload with a fixed key and IV; the plain text is expected to
            // be the JSON that LoginDataProcess repairs and parses.
            String data = aesHelper.decrypt(newData, "YOUR_TOKEN_KEY16", "YOUR_TOKEN_IV_16");

            Log.d("login_dbg", "login callback received");

            activity.LoginDataProcess(data);
        }


    }

}
