package com.torberia.campus_md.utils;

import android.content.Context;

/**
 * 网页数据标记：登录后标记为需要清除，各网页在清除 cookie 与 storage 后写回自己的标记值。
 * 卡片顺序、标语、校历周等沿用 AppPreferences
 */
public class CookieFlagStore extends AppPreferences {

    private static final String COOKIE_FLAG = "cookie_flag";
    /** 登录后尚未清除网页数据 */
    private static final int FLAG_NEED_CLEAR = 1;

    public CookieFlagStore(Context context) {
        super(context);
    }

    /**
     * 登录成功后调用，之后各网页首次打开时清除旧账号的 cookie 与 storage
     */
    public void initCookieData() {
        setFlag(FLAG_NEED_CLEAR);
    }

    public boolean needClearCookie() {
        return sharedPreferences.getInt(COOKIE_FLAG, 0) == FLAG_NEED_CLEAR;
    }

    public void setFlag(int flag) {
        sharedPreferences.edit().putInt(COOKIE_FLAG, flag).apply();
    }
}
