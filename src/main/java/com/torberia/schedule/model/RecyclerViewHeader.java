package com.torberia.schedule.model;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 叠在 RecyclerView 上方的列表头：第一行的条目下移出头部的高度，列表滚动时头部随之移动。
 * 布局中须与 RecyclerView 放在同一个 FrameLayout 里，位于其上。
 */
public class RecyclerViewHeader extends RelativeLayout {

    private int scrolled;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(final RecyclerView recycler) {
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                int span = 1;
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    span = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                }
                if (position >= 0 && position < span) {
                    outRect.top = getHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled += dy;
                setTranslationY(-scrolled);
            }
        });
        // 头部高度确定后重新计算条目偏移
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    recycler.invalidateItemDecorations();
                }
            }
        });
    }
}
