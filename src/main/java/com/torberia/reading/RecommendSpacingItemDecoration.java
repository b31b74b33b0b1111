/*
 * Adds 10 pixels of space above and below every row of a RecyclerView; the draw overrides only
 * call the base class.
 */
package com.torberia.reading;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView条目间距
 */
class RecommendSpacingItemDecoration extends RecyclerView.ItemDecoration {
    final ReadingRecommendFragment outerRef;

    RecommendSpacingItemDecoration(ReadingRecommendFragment ref) {
        outerRef=ref;
    }

    @Override
    public void onDraw(Canvas c, final RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets are raw pixels, not dp, so two neighbouring rows end up 20 pixels apart: the
        // bottom 10 of one plus the top 10 of the next.
        outRect.top = 10;
        outRect.bottom = 10;
    }
}
