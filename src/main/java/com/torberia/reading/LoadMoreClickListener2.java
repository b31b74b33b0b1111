package com.torberia.reading;

import android.view.View;

/**  脚部点击事件监听
 *
 */
class LoadMoreClickListener2 implements View.OnClickListener {

    final ReadingNewsFragment fragment;

    LoadMoreClickListener2(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadMore();
    }
}
