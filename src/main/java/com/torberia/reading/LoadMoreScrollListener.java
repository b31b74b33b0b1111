/*
 * Tracks the last visible row while scrolling and asks the fragment for the next page once
 * scrolling stops at the bottom.
 */
package com.torberia.reading;

import android.support.v7.widget.RecyclerView;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final ReadingListFragment fragment;

    LoadMoreScrollListener(ReadingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // With 21 adapter items, a last visible position of 20 gives 20 + 1 == 21, so loadMore
        // runs.
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && fragment.lastVisiblePosition + 1 == fragment.adapter.getItemCount()) {
            fragment.loadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Stored on every scroll because the idle callback gets no position of its own.
        fragment.lastVisiblePosition = fragment.layoutManager.findLastVisibleItemPosition();
    }
}
