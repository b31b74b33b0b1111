/*
 * Loads more when scrolling stops with the last adapter row visible, while onScrolled keeps the
 * fragment's lastVisiblePosition current. Example: 12 rows and last visible position 11 give 11 +
 * 1 == 12, so loadMore runs.
 */
package com.torberia.reading;

import android.support.v7.widget.RecyclerView;

class RecommendLoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final ReadingRecommendFragment outerRef;

    RecommendLoadMoreScrollListener(ReadingRecommendFragment ref) {
        outerRef=ref;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                outerRef.lastVisiblePosition + 1 == outerRef.adapter.getItemCount()) {
            outerRef.loadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        outerRef.lastVisiblePosition = outerRef.layoutManager.findLastVisibleItemPosition();
    }
}
