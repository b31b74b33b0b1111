package com.torberia.extraapps.feedback;

import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.WutWebViewClient;

class FeedbackUrlChecker implements BaseJSBridge.UrlAllowedCallback {
    final TorberiaFeedBackActivity activity;
    FeedbackUrlChecker(TorberiaFeedBackActivity activity) {
        this.activity =activity;
    }

    // Only pages on the own domain or local files may use the bridge
    @Override
    public boolean isUrlAllowed() {
        String url = activity.webViewClient.getCurrentUrl();
        return WutWebViewClient.getHost(url).endsWith(".campusnews.example")||url.startsWith("file:///");
    }
}
