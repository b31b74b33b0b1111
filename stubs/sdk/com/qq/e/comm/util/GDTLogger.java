/*
 * Stand-in for the Tencent GDT ad SDK's com.qq.e.comm.util.GDTLogger: writes to the Android log.
 */
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static void e(String msg, Throwable t) {
        Log.e("gdt_ad_mob", msg, t);
    }
}
