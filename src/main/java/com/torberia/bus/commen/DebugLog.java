package com.torberia.bus.commen;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
