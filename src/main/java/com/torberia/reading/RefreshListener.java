/*
 * Connects the swipe-to-refresh gesture to the fragment's refresh, which reloads page 1 on a
 * background thread.
 */
package com.torberia.reading;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ReadingListFragment fragment;

    RefreshListener(ReadingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
