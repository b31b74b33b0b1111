package com.torberia.bus.commen;

/**
 * 带 WutWebViewToolBarLayout 标题栏的网页界面，颜色为 #rrggbb 形式
 */
public interface TitleBarHost {
    void setTitle(String title);

    void setTitleColor(String color);

    void setToolBarBG(String color);

    void setStatusBarColor(String color);

    void setExitBtnVisibility(int visibility);
}
