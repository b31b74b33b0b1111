package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

/**
 * Runs the deferred load only when f is set. A null factory and any exception thrown during setup
 * both end in error code 2001.
 */
class RewardVideoAD$1$1 implements Runnable {
  private RewardVideoAD$1 b;
  private POFactory val$a;

  RewardVideoAD$1$1(RewardVideoAD$1 outer, POFactory factory) {
    this.b = outer;
    this.val$a = factory;
  }
  
  @Override
  public void run() {
    try {
      if (this.val$a != null) {
        this.b.this$0.c = this.val$a.getRewardVideoADDelegate(this.b.val$a, this.b.val$b, this.b.val$c, new RewardVideoAD.ADListenerAdapter(this.b.val$d));
        RewardVideoAD.access$4000(this.b.this$0, true);
        if (this.b.this$0.f)
          this.b.this$0.loadAD(); 
        return;
      } 
      RewardVideoAD.access$3800(this.b.this$0, 2001);
      return;
    } catch (Throwable throwable) {
      GDTLogger.e("Exception while init Core", throwable);
      RewardVideoAD.access$3800(this.b.this$0, 2001);
      return;
    } 
  }
}
