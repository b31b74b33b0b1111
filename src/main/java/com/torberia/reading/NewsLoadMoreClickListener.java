/*
 * Attached to the footer layout by FooterViewHolder; each tap asks the fragment to fetch the next
 * page.
 */
package com.torberia.reading;

import android.view.View;

/**  脚部点击事件监听
 *
 */
class NewsLoadMoreClickListener implements View.OnClickListener {

    final ReadingNewsFragment fragment;

    NewsLoadMoreClickListener(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadMore();
    }
}
