/*
 * Delayed last step of a home refresh: stops the SwipeRefreshLayout spinner, reaching it through
 * the listener's fragment.
 */
package com.torberia.campus_md;

class HomeRefreshStopRunnable implements Runnable {

    final HomeRefreshListener refreshListener;

    HomeRefreshStopRunnable(HomeRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void run() {
        this.refreshListener.fragment.refreshLayout.setRefreshing(false);
    }
}
