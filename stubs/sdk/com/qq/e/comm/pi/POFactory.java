/*
 * Stand-in for the Tencent GDT ad SDK's com.qq.e.comm.pi.POFactory, which hands out the ad delegates of
 * the downloaded SDK core. Plain: nothing is downloaded, so no factory instance exists here.
 */
package com.qq.e.comm.pi;

import android.content.Context;

import com.qq.e.comm.adevent.ADListener;

public interface POFactory {
    RVADI getRewardVideoADDelegate(Context context, String appId, String posId, ADListener listener);
}
