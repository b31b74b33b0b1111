package com.torberia.reading;

import android.support.v4.widget.SwipeRefreshLayout;

/**  刷新监听
 *
 */
class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {

    final ReadingNewsFragment fragment;

    RefreshListener2(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
