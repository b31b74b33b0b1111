package com.torberia.extraapps.examCountDown;

import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.WutWebViewClient;

class ExamCountDownUrlChecker implements BaseJSBridge.UrlAllowedCallback {
    final ExamCountDownActivity activity;
    ExamCountDownUrlChecker(ExamCountDownActivity activity) {
        this.activity=activity;
    }

    // Only pages on the own domain or local files may use the bridge
    @Override
    public boolean isUrlAllowed() {
        String url = activity.webViewClient.getCurrentUrl();
        return WutWebViewClient.getHost(url).endsWith(".campusnews.example")||url.startsWith("file:///");
    }
}
