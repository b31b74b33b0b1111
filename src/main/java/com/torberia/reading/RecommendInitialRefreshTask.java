/*
 * Posted after cached data is shown: turns on the refresh spinner and refetches list and banner.
 */
package com.torberia.reading;

class RecommendInitialRefreshTask implements Runnable {
    final ReadingRecommendFragment outerRef;
    RecommendInitialRefreshTask(ReadingRecommendFragment ref){
        outerRef=ref;
    }
    @Override
    public void run() {
        outerRef.refreshLayout.setRefreshing(true);
        outerRef.refreshData();
    }
}
