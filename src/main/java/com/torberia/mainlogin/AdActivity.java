/*
 * Builds the launch intent for an ad page shown in the inherited progress web view screen, and on
 * creation applies the passed title and sets the result code the caller gets back. launch checks
 * the toolbar and status bar colors before storing them, so the receiving screen gets only strings
 * that Color.parseColor accepted or a fallback. onResume records an analytics event.
 */
package com.torberia.mainlogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ProgressWebviewActivity;

/**
 * 广告页面
 */

public class AdActivity extends ProgressWebviewActivity {

    /**
     * Set as the result in onCreate, so a caller that started this screen for a result receives
     * this code unless something later replaces it.
     */
    private int resultCode = 0x004f;

    private void initState() {

    }

    /**
     * 广告页请使用这个方法进行启动
     *
     * @param title             标题
     * @param toolBarColor      标题栏颜色（不填默认 #56b7a4）
     * @param statusBarColor    状态栏颜色（不填默认与标题栏颜色相同）
     * @param isNeedJwc         是否需要登录教务系统
     * @param isNeedLib         是否需要登录图书系统
     * @param isShowShareMenu   是否显示触发分享的菜单
     * @return Intent
     */
    public static Intent launch(Context context,
                                String title, String link,
                                @Nullable String toolBarColor, @Nullable String statusBarColor,
                                boolean isNeedJwc, boolean isNeedLib, boolean isShowShareMenu) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        String _toolBarColor;
        String defaultColor = "#56b7a4";
        // A toolbar color that Color.parseColor rejects is treated like null, and the original
        // string, not the parsed int, is what gets stored.
        if (toolBarColor != null) {
            try {
                int color = Color.parseColor(toolBarColor);
                _toolBarColor = toolBarColor;
            } catch (Exception e) {
                _toolBarColor = defaultColor;
            }
        } else {
            _toolBarColor = defaultColor;
        }
        String _statusBarColor;
        // The status bar falls back to the resolved toolbar color, not the fixed default:
        // toolBarColor "#123456" with statusBarColor "oops" gives "#123456" for both.
        if (statusBarColor != null) {
            try {
                int color = Color.parseColor(statusBarColor);
                _statusBarColor = statusBarColor;
            } catch (Exception e) {
                _statusBarColor = _toolBarColor;
            }
        } else {
            _statusBarColor = _toolBarColor;
        }
        // The check compares text, ignoring case: "#FFFFFF" gets a black title, while any other
        // toolbar color, the default included, gets white.
        String _titleColor = _toolBarColor.equalsIgnoreCase("#ffffff") ? "#000000" : "#ffffff";
        intent.putExtra("toolBarColor", _toolBarColor);
        intent.putExtra("indicatorViewColor", _toolBarColor);
        intent.putExtra("statusBarColor", _statusBarColor);
        intent.putExtra("titleColor", _titleColor);
        intent.putExtra("link", link);
        intent.putExtra("isNeedJwc", isNeedJwc);
        intent.putExtra("isNeedLib", isNeedLib);
        intent.putExtra("isShowShareMenu", isShowShareMenu);
        intent.setClass(context, AdActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (title != null) {
            toolbar.setTitle(title);
        }
        setResult(resultCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this page from another screen is counted again.
        MobclickAgent.onEvent(this, "ad_click");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
