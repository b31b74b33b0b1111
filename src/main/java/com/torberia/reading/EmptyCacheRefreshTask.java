/*
 * Posted when no cached list exists, so the first data comes from this refresh; shows the spinner
 * and starts it.
 */
package com.torberia.reading;

class EmptyCacheRefreshTask implements Runnable {
    final ReadingListFragment fragment;

    EmptyCacheRefreshTask(ReadingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(true);
        fragment.refresh();
    }
}
