/*
 * Lets a tap on the list footer ask for the next page; loadMore ignores taps while a page is
 * already loading.
 */
package com.torberia.reading;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
    final ReadingListFragment fragment;

    LoadMoreClickListener(ReadingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadMore();
    }
}
