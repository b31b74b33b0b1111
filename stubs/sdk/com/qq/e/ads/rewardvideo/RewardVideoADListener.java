/*
 * Stand-in for the Tencent GDT ad SDK's com.qq.e.ads.rewardvideo.RewardVideoADListener (only the error
 * callback is used).
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

public interface RewardVideoADListener {
    void onError(AdError error);
}
