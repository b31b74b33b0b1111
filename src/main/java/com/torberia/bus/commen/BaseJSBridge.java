package com.torberia.bus.commen;

import android.content.Context;

/**
 * 网页 JS 接口的基类：每次调用前由 urlChecker 判断当前页面是否可信
 */
public class BaseJSBridge {

    public interface UrlAllowedCallback {
        boolean isUrlAllowed();
    }

    protected Context context;
    protected String ownerUrl;
    protected UrlAllowedCallback urlChecker;
    protected IWutWebView webView;

    public BaseJSBridge(Context context, String ownerUrl, UrlAllowedCallback urlChecker) {
        this.context = context;
        this.ownerUrl = ownerUrl;
        this.urlChecker = urlChecker;
    }

    public BaseJSBridge(Context context, String ownerUrl, UrlAllowedCallback urlChecker, IWutWebView webView) {
        this(context, ownerUrl, urlChecker);
        this.webView = webView;
    }
}
