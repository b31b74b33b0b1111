/*
 * Stand-in for the Tencent GDT ad SDK's anonymous class RewardVideoAD$1 (the task that sets up the SDK
 * core for a RewardVideoAD): only the captured values that RewardVideoAD$1$1 (in src/main/java) reads.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;

class RewardVideoAD$1 {
    RewardVideoAD this$0;
    Context val$a;
    String val$b;
    String val$c;
    RewardVideoADListener val$d;
}
