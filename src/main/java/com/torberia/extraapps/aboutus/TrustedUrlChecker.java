/*
 * Answers BaseJSBridge's URL check for AboutUsActivity, using the page its webViewClient reports
 * as current.
 */
package com.torberia.extraapps.aboutus;

import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.WutWebViewClient;

class TrustedUrlChecker implements BaseJSBridge.UrlAllowedCallback {
    final AboutUsActivity activity;

    TrustedUrlChecker(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isUrlAllowed() {
        String currentUrl = activity.webViewClient.getCurrentUrl();
        return WutWebViewClient.getHost(currentUrl).endsWith(".campusapp.example") || currentUrl.startsWith("file:///");
    }
}
