/*
 * Gives every item in the news list 10 pixels of space above and below, while drawing stays with
 * the default decoration behaviour.
 */
package com.torberia.reading;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项上下间距
 */

class NewsSpacingItemDecoration extends  RecyclerView.ItemDecoration{

    final ReadingNewsFragment fragment;

    NewsSpacingItemDecoration(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets are raw pixels, not dp, so two neighbouring items end up 20 px apart on every
        // screen density.
        outRect.top = 10;
        outRect.bottom = 10;
    }
}
