/*
 * Opens the card service bind-check page in a WebView built in code, signed in through a cookie.
 * onCreate reads the stored student number and password from StuInfoStore and hands them to
 * initWebView. initWebView sets zoom, JavaScript and viewport options, picks a default zoom from
 * screen density, and appends a marker to the user agent. It then writes the cookie for the
 * bind-check address and loads that address. Finally, the WebView replaces the inflated layout as
 * the content view.
 */
package com.torberia.extraapps.cardplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torberia.bus.main.R;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

public class CardPlusActivity extends Activity {

    private static final String TAG = "WebShowActivity";
    private static final String BIND_CHECK_URL =
            "http://pay.campusapp.example/Card2/MobileBindInformationServlet?action=checkBind";
    // 追加到 WebView 用户代理末尾的标识
    private static final String userAgentSuffix = " tokenbrowser ";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
        String sno = stuInfo.getSno();
        String jwcPwd = stuInfo.getJwcPwd();

        // Log.i throws on a null message, so sno must be non-null by this point.
        Log.i(TAG, sno);
        initWebView(sno, jwcPwd);
        // webView is assigned only inside initWebView, so this call must come after it.
        setContentView(webView);
    }

    public void initWebView(String sno, String jwcPwd) {

        webView = new WebView(this);

        webView.getSettings().setJavaScriptEnabled(true);    //开启js支持
        webView.getSettings().setSupportZoom(true);            //设置显示放大缩小功能
        webView.getSettings().setJavaScriptEnabled(true);    //打开javaScript支持
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);    //点击放大和缩小，显示“+、-”按钮
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //禁用密码记忆功能
        webView.getSettings().setSavePassword(false);

        //根据屏幕自动调整缩放比
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 240, 320 and 213 dpi get FAR, 160 gets MEDIUM and 120 gets CLOSE; any other value, such
        // as 480, keeps the WebView's default zoom.
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {//（2）240（hdpi）、
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {//（3）160（mdpi）
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {//（4）120（ldpi）
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320) {//（1）320 (xhdpi)
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 213) {//（1）213 (tvdpi)
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // CardPlusWebViewClient returns false for every URL, so links load inside this WebView.
        webView.setWebViewClient(new CardPlusWebViewClient(this));

        //获取原有的用户代理
        String oldAgent = webView.getSettings().getUserAgentString();
        Log.e(TAG, oldAgent);
        //更改以填写其他信息
        webView.getSettings().setUserAgentString(oldAgent + userAgentSuffix);

        //设置cookie
        Log.d(TAG, BIND_CHECK_URL);
        // The cookie must be set before loadUrl so the first request carries it.
        synCookies(this, BIND_CHECK_URL, sno, jwcPwd);
        webView.loadUrl(BIND_CHECK_URL);

    }

    public static void synCookies(Context context, String url, String sno, String jwcPwd) {
        // createInstance has to run before the getInstance().sync() call below.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        Log.e(TAG, "cookieTokenBrowser="+ sno);

        // The value joins the two fields with a dash, scoped to the url passed in; for example,
        // sno 2017001 and password abc give cookieTokenBrowser=2017001-abc.
        cookieManager.setCookie(url, "cookieTokenBrowser=" + sno + "-" + jwcPwd);

        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
