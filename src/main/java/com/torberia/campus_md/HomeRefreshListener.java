/*
 * On pull-to-refresh, calls onDismiss on every home card. It then schedules
 * HomeRefreshStopRunnable on the calling thread's looper to hide the spinner 1500 ms later.
 */
package com.torberia.campus_md;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final HomeFragment fragment;

    HomeRefreshListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Bounded by cardsLayout's child count but indexes cards, so both must hold one entry per
        // card.
        for (int i = 0; i < this.fragment.cardsLayout.getChildCount(); i++) {
            this.fragment.cards.get(i).onDismiss();
        }
        new Handler().postDelayed(new HomeRefreshStopRunnable(this), 1500);
    }
}
