package com.torberia.reading;

/**
 * Posted after the cached list is shown; it starts the spinner and the refresh.
 */
class InitialRefreshTask2 implements Runnable {
    final ReadingRecommendFragment outerRef;
    InitialRefreshTask2(ReadingRecommendFragment ref){
        outerRef=ref;
    }
    @Override
    public void run() {
        outerRef.refreshLayout.setRefreshing(true);
        outerRef.refreshData();
    }
}
