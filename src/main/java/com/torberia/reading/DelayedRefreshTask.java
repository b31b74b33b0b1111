/*
 * Posted 100 ms after the cached list is shown; turns the refresh spinner on, then starts the
 * network refresh.
 */
package com.torberia.reading;

class DelayedRefreshTask implements Runnable {
    final ReadingListFragment fragment;

    DelayedRefreshTask(ReadingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(true);
        fragment.refresh();
    }
}
