/*
 * Posted with a delay after cached news is shown; turns on the refresh spinner, then starts a
 * network refresh.
 */
package com.torberia.reading;

/**  延时刷新
 *
 */
class InitialRefreshTask implements Runnable {

    final ReadingNewsFragment fragment;

    InitialRefreshTask(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(true);
        fragment.refresh();
    }
}
