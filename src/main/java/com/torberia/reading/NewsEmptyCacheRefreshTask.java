/*
 * Posted with a delay when no cached list exists; shows the refresh spinner and starts the first
 * network refresh.
 */
package com.torberia.reading;

/**  延时刷新
 *
 */
class NewsEmptyCacheRefreshTask implements Runnable {

    final ReadingNewsFragment fragment;

    NewsEmptyCacheRefreshTask(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(true);
        fragment.refresh();
    }
}
