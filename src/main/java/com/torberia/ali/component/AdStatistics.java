package com.torberia.ali.component;

import android.app.Application;
import android.util.Log;

/**
 * 运营统计:按类别(如 account_op, other_op)记录一条事件,写入本地日志
 */
public class AdStatistics {
    private static final String LOG_TAG = "AdStatistics";

    public static void init(Application app) {
        Log.d(LOG_TAG, "init " + app.getPackageName());
    }

    public static void logEvent(String category, String content) {
        Log.i(LOG_TAG, category + ": " + content);
    }
}
