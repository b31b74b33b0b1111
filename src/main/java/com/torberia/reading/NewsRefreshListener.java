/*
 * Connects the swipe-down gesture to the fragment's refresh, which queues a page-1 fetch on its
 * single worker thread.
 */
package com.torberia.reading;

import android.support.v4.widget.SwipeRefreshLayout;

/**  刷新监听
 *
 */
class NewsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final ReadingNewsFragment fragment;

    NewsRefreshListener(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
