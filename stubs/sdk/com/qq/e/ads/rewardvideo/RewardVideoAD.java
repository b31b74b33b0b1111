/*
 * Stand-in for the Tencent GDT ad SDK's com.qq.e.ads.rewardvideo.RewardVideoAD, with the package-level
 * members its decompiled inner class RewardVideoAD$1$1 (in src/main/java) uses: the delegate c, the
 * pending-load flag f and the synthetic accessors access$4000 / access$3800. Plain: no ad is ever shown.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.adevent.ADListener;
import com.qq.e.comm.pi.RVADI;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    /** delegate from the SDK core, set once the core is ready */
    RVADI c;
    /** true while the core is ready */
    private boolean e;
    /** a load was asked for before the core was ready */
    boolean f;
    private RewardVideoADListener listener;

    public void loadAD() {
        if (c != null && e) {
            c.loadAD();
        } else {
            f = true;
        }
    }

    static void access$4000(RewardVideoAD ad, boolean ready) {
        ad.e = ready;
    }

    static void access$3800(RewardVideoAD ad, int errorCode) {
        if (ad.listener != null) {
            ad.listener.onError(new AdError(errorCode, "初始化广告核心失败"));
        }
    }

    static class ADListenerAdapter implements ADListener {
        private final RewardVideoADListener listener;

        ADListenerAdapter(RewardVideoADListener listener) {
            this.listener = listener;
        }
    }
}
