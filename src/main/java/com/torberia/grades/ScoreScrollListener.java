package com.torberia.grades;

import android.view.View;
import android.widget.AbsListView;

/**
 * 课程列表开始滚动时收起绩点面板。
 */
class ScoreScrollListener implements AbsListView.OnScrollListener {

    private final ScoreDetailFragment fragment;

    ScoreScrollListener(ScoreDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && ((Boolean) fragment.otherGpaLayout.getTag())) {
            fragment.otherGpaLayout.setVisibility(View.GONE);
            fragment.listLayout.setAlpha(1.0F);
            fragment.otherGpaLayout.setTag(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
