/*
 * Shows a web page with a thin horizontal progress bar along its top edge, and passes long presses
 * on images and page file-chooser requests out to other code. The chrome client updates the bar as
 * the page loads and hides it at 100. onScrollChanged moves the bar to the scroll offset so it
 * stays at the top of the visible area. onShowFileChooser stores the page's callback and asks the
 * FileChooseCallback set by the host to pick a file. The host must then call onFileReceived once,
 * which delivers the result and clears the pending callbacks.
 */
package com.torberia.bus.commen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.torberia.bus.main.R;

/**
 * 带进度条的WebView
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private Context context;
    private ValueCallback<Uri> uriCallback;
    private ValueCallback<Uri[]> uriArrayCallback;
    private FileChooseCallback fileChooseCallback;

    @SuppressWarnings("deprecation")
    public ProgressWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is placed at x=0, y=0 in the WebView's absolute layout and is 8 px tall;
        // onScrollChanged later replaces x and y with the scroll offset.
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 8, 0, 0));
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.progressbar_webview);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        setWebChromeClient(new ProgressChromeClient());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        this.context = context;
        // Only a long press on an image is handled: it opens a popup menu for the image URL. Other
        // hit types do nothing.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DebugLog.d("robin", "obj name is" + v.getClass().getName());
                WebView webView = (WebView) v;
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result != null) {
                    int type = result.getType();
                    if (type != WebView.HitTestResult.UNKNOWN_TYPE) {
                        switch (type) {
                            // 长按图片时弹出菜单
                            case HitTestResult.IMAGE_TYPE:
                                String url = result.getExtra();
                                showLinkPopup(url);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Returning true for every long press consumes it, so the WebView's own long-press
                // handling never runs, even for non-image targets.
                return true;
            }
        });
    }

    public void showLinkPopup(String url) {
        DebugLog.d("robin", "webview popwindow");
        PopupMenuFactory.create(context, url, this).showAtLocation(this, Gravity.BOTTOM, 0, 0);
        DebugLog.d("robin", "webview popwindow setOnClickListener");
    }

    public class ProgressChromeClient extends WebChromeClient {
        public ProgressChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden and network images are unblocked. This undoes any
            // setBlockNetworkImage(true) that other code may have set while the page loaded.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
                WebSettings webSettings = view.getSettings();
                webSettings.setBlockNetworkImage(false);
            } else {
                // A new load after a finished one starts below 100, so the hidden bar is shown
                // again before its value is set.
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // With no callback registered, returning false tells the WebView that no chooser was
            // shown.
            if (fileChooseCallback == null) {
                return false;
            }
            // Kept until onFileReceived delivers a result, so each chooser request needs exactly
            // one onFileReceived call.
            uriArrayCallback = callback;
            String[] types = params.getAcceptTypes();
            // Only the first accept type is passed on, or null when the page gives none. For
            // example, accept "image/png,image/jpeg" arrives as a two-element array and
            // "image/png" is used.
            return fileChooseCallback.onFileChoose(types != null && types.length > 0 ? types[0] : null);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar's position follows the scroll offset. For example, scrolling to t=300 draws it
        // at y=300, the top of what is on screen.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * A null result is passed as null rather than an empty array, which tells the page that
     * nothing was chosen.
     */
    public void onFileReceived(Uri result) {
        if (uriCallback != null) {
            uriCallback.onReceiveValue(result);
        }
        if (uriArrayCallback != null) {
            if (result == null) {
                uriArrayCallback.onReceiveValue(null);
            } else {
                uriArrayCallback.onReceiveValue(new Uri[]{result});
            }
        }
        // Both callbacks are cleared so a later result cannot reach a request that has already
        // been answered.
        uriCallback = null;
        uriArrayCallback = null;
    }

    public void setFileChooseCallback(FileChooseCallback fileChooseCallback) {
        this.fileChooseCallback = fileChooseCallback;
    }

    public interface FileChooseCallback {
        boolean onFileChoose(String acceptType);
    }
}
