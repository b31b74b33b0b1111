// Stand-in for the Tencent X5 (TBS) com.tencent.smtt.sdk.WebViewClient; the X5 WebView stand-in calls it from a
// system android.webkit.WebViewClient. Only the callbacks the app overrides.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
