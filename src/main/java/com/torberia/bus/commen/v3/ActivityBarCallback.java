package com.torberia.bus.commen.v3;

/**
 * 网页小程序容器（TokenAppletActivity）对外提供的控制栏、状态栏操作，颜色为 #rrggbb 形式
 */
public interface ActivityBarCallback {

    float getDisplayCutoutHeight();

    boolean hasDisplayCutout();

    void setTitleText(String title);

    void setTitleTextColor(String color);

    void setStatusBarTextColorDarkMode(boolean isDarkMode);

    void setCtlBarBackgroundColor(String color);

    void setCtlBarIconDarkMode(boolean isDarkMode);

    void setStatusBarBackgroundColor(String color);

    void setLeftBackButtonVisibility(boolean visibility);

    void setCtlBarInPlaceholder(boolean inPlaceholder);

    void setStatusBarInPlaceholder(boolean inPlaceholder);
}
