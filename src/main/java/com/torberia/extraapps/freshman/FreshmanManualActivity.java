/*
 * Shows the freshman guide page in a WebView inside the about-us layout, with a toolbar up button.
 * SameViewWebViewClient keeps link navigation in the same view. Zoom is turned off after the load
 * is started, and analytics are reported on resume and pause.
 */
package com.torberia.extraapps.freshman;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.main.R;

public class FreshmanManualActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolBar);
        Log.e("campus_MD", "toolbar:" + toolbar);

        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        IWutWebView mWebView = (IWutWebView) findViewById(R.id.about_web_view);
        mWebView.loadUrl("http://freshman.campusnews.example/mobile");
        // Every URL the page navigates to is routed through this client and loaded in this same
        // view.
        mWebView.setWebViewClient(new SameViewWebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        //设置是否显示控件
        webSettings.setBuiltInZoomControls(false);
        // Turns off pinch and gesture zoom as well, not only the on-screen buttons.
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
    }

    /**
     * Loads the requested URL into the same view and returns true, telling the WebView the
     * navigation has been handled.
     */
    class SameViewWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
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

}
