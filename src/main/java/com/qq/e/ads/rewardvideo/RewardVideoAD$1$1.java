/*
 * Runs once the enclosing callback has a POFactory. It stores a reward video delegate in the outer
 * ad's field c, then calls access$4000 with true and calls loadAD if flag f is set. If the factory
 * is null or any Throwable is thrown, it calls access$3800 with code 2001 instead.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class RewardVideoAD$1$1 implements Runnable {
  private RewardVideoAD$1 outer;
  private POFactory factory;

  RewardVideoAD$1$1(RewardVideoAD$1 outer, POFactory factory) {
    this.outer = outer;
    this.factory = factory;
  }
  
  @Override
  public void run() {
    try {
      if (this.factory != null) {
        // The listener is wrapped in ADListenerAdapter before it reaches the delegate.
        this.outer.this$0.c = this.factory.getRewardVideoADDelegate(this.outer.val$a, this.outer.val$b, this.outer.val$c, new RewardVideoAD.ADListenerAdapter(this.outer.val$d));
        RewardVideoAD.access$4000(this.outer.this$0, true);
        if (this.outer.this$0.f)
          this.outer.this$0.loadAD(); 
        return;
      } 
      // A null factory takes the same 2001 path as a thrown exception.
      RewardVideoAD.access$3800(this.outer.this$0, 2001);
      return;
    } catch (Throwable throwable) {
      GDTLogger.e("Exception while init Core", throwable);
      RewardVideoAD.access$3800(this.outer.this$0, 2001);
      return;
    } 
  }
}
