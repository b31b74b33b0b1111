package com.torberia.bus.commen;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 网页 JS 接口的基类：每次调用前由 urlChecker 判断当前页面是否可信。
 * 宿主页面实现 TitleBarHost 时（如选课咨询、失物招领），可信网页可设置其标题栏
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

    private interface TitleBarCall {
        void apply(TitleBarHost host);
    }

    /** 可信网页且宿主有标题栏时，在界面线程中设置标题栏 */
    private void titleBar(final TitleBarCall call) {
        if (context instanceof TitleBarHost && urlChecker.isUrlAllowed()) {
            ((Activity) context).runOnUiThread(() -> call.apply((TitleBarHost) context));
        }
    }

    @JavascriptInterface
    public void setTitle(String title) {
        titleBar(host -> host.setTitle(title));
    }

    @JavascriptInterface
    public void setTitleColor(String color) {
        titleBar(host -> host.setTitleColor(color));
    }

    @JavascriptInterface
    public void setToolBarBG(String color) {
        titleBar(host -> host.setToolBarBG(color));
    }

    @JavascriptInterface
    public void setStatusBarColor(String color) {
        titleBar(host -> host.setStatusBarColor(color));
    }

    @JavascriptInterface
    public void setExitBtnVisibility(int visibility) {
        titleBar(host -> host.setExitBtnVisibility(visibility));
    }
}
