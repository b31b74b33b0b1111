package com.torberia.countdown.task;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 保存当前显示的日程页面的 Handler，后台（推送）发起的任务把结果发到这里。
 */
public class CountDownNotifier {

    private static WeakReference<Handler> handlerRef;

    public static void setHandler(Handler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    /** 日程页面未打开过时为 null */
    public static Handler getHandler() {
        return handlerRef == null ? null : handlerRef.get();
    }
}
