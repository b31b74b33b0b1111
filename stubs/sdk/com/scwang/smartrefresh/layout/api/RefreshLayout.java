/*
 * Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshLayout (the pull-to-refresh
 * container interface). Only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Ends the refresh indicator after the given delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends loading more after the given delay in milliseconds. */
    RefreshLayout finishLoadMore(int delayed);
}
