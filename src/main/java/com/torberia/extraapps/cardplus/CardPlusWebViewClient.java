/*
 * Keeps every navigation in the WebView it is attached to, since shouldOverrideUrlLoading returns
 * false for any URL.
 */
package com.torberia.extraapps.cardplus;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CardPlusWebViewClient extends WebViewClient {
    final CardPlusActivity activity;

    CardPlusWebViewClient(CardPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

}
