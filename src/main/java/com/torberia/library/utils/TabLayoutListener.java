/*
 * One-shot layout listener: on the first global layout it unregisters itself, copies the pager's
 * current page into the strip's currentPosition, and scrolls the strip to that tab with zero
 * offset.
 */
package com.torberia.library.utils;

import android.view.ViewTreeObserver;

class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final PagerSlidingTabStrip strip;
        TabLayoutListener(PagerSlidingTabStrip strip) {
            this.strip = strip;
        }

        @Override
        public void onGlobalLayout() {
            this.strip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            this.strip.currentPosition = this.strip.pager.getCurrentItem();
            this.strip.scrollToChild(this.strip.currentPosition, 0);
        }
    }
