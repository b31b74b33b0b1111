/*
 * Drives paging from scrolling: every scroll stores the last visible row index in the fragment,
 * and when scrolling stops on the last adapter item the fragment loads the next page.
 */
package com.torberia.reading;

import android.support.v7.widget.RecyclerView;

/**  recycleview的scroll监听,用于加载更多数据
 *
 */
class NewsLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    final ReadingNewsFragment fragment;

    NewsLoadMoreScrollListener(ReadingNewsFragment fragment) {super();
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Only the final position qualifies, e.g. with an item count of 21 the stored index must
        // be 20.
        if((newState==RecyclerView.SCROLL_STATE_IDLE)
                &&fragment.lastVisiblePosition+1==fragment.adapter.getItemCount()){

            fragment.loadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Updated on each scroll so the idle check above compares against the latest position.
        fragment.lastVisiblePosition = fragment. layoutManager. findLastVisibleItemPosition();
    }
}
