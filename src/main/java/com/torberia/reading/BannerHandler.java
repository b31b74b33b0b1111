/*
 * Moves the banner ViewPager to the holder's currentPosition on any message, so page changes
 * computed off the main thread are applied on the handler's thread.
 */
package com.torberia.reading;

import android.os.Handler;
import android.os.Message;

class BannerHandler extends Handler {
    final ReadingRecommendFragment.BannerHolder outerRef;
    BannerHandler(ReadingRecommendFragment.BannerHolder ref){
        outerRef=ref;
    }
    @Override
    public void handleMessage(Message msg) {
        outerRef.viewPager.setCurrentItem(outerRef.currentPosition);
    }
}
