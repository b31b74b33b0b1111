/*
 * Answers the JS bridge's permission question from the page the activity's web view client reports
 * as current.
 */
package com.torberia.reading;

import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.WutWebViewClient;

/**  检测当前请求的Url是否在允许的域名下或为本地文件,否则返回false
 *
 */
class ReadingDetailUrlChecker implements BaseJSBridge.UrlAllowedCallback {
    final ReadingDetailActivity activity;

    ReadingDetailUrlChecker(ReadingDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isUrlAllowed() {
        String url = activity.webViewClient.getCurrentUrl();
        // Passes subdomains of readingportal.example or any local file URL; the leading dot means
        // the bare domain alone fails.
        return WutWebViewClient.getHost(url).endsWith(".readingportal.example")
                || url.startsWith("file:///");
    }
}
