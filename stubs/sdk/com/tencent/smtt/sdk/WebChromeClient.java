// Stand-in for the Tencent X5 (TBS) com.tencent.smtt.sdk.WebChromeClient; the X5 WebView stand-in calls it from a
// system android.webkit.WebChromeClient. Only the callbacks the app overrides.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.webkit.ValueCallback;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }
}
