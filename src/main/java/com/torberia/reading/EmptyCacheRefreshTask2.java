package com.torberia.reading;

/**  延时刷新
 *
 */
class EmptyCacheRefreshTask2 implements Runnable {

    final ReadingNewsFragment fragment;

    EmptyCacheRefreshTask2(ReadingNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshLayout.setRefreshing(true);
        fragment.refresh();
    }
}
