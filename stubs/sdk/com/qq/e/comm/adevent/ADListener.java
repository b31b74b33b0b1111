/*
 * Stand-in for the Tencent GDT ad SDK's com.qq.e.comm.adevent.ADListener, the core's event callback
 * (no member is called by the app).
 */
package com.qq.e.comm.adevent;

public interface ADListener {
}
