package com.torberia.bus.commen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 掌理通用的 X5 WebView：顶部加载进度条，网页选择文件时交给 FileChooseCallback 处理，
 * 选好后调用 onFileChosen 把结果交回网页
 */
public class IWutWebView extends WebView {

    private ProgressBar progressBar;
    private ValueCallback<Uri[]> filePathCallback;
    private FileChooseCallback fileChooseCallback;

    public IWutWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setWebChromeClient(new IndicatorChromeClient());
    }

    /**
     * 设置进度条颜色，如 #56b7a4
     */
    public void setIndicatorViewColor(String color) {
        try {
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor(color)));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setFileChooseCallback(FileChooseCallback fileChooseCallback) {
        this.fileChooseCallback = fileChooseCallback;
    }

    /**
     * 把选中的文件交回网页，null 表示取消
     */
    public void onFileChosen(Uri uri) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }

    public interface FileChooseCallback {
        /**
         * @param acceptType 网页要求的类型，如 image/*
         * @return 是否已处理
         */
        boolean onChooseFile(String acceptType);
    }

    private class IndicatorChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         android.webkit.WebChromeClient.FileChooserParams params) {
            if (fileChooseCallback == null) {
                return false;
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            String[] types = params == null ? null : params.getAcceptTypes();
            String acceptType = (types != null && types.length > 0) ? types[0] : null;
            if (!fileChooseCallback.onChooseFile(acceptType)) {
                filePathCallback = null;
                return false;
            }
            return true;
        }
    }
}
