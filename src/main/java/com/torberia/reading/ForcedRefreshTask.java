/*
 * Turns on the refresh spinner, then starts the fragment's list and banner refresh from the
 * network.
 */
package com.torberia.reading;

class ForcedRefreshTask implements Runnable {
    final ReadingRecommendFragment outerRef;

    ForcedRefreshTask(ReadingRecommendFragment ref) {
        outerRef=ref;
    }

    @Override
    public void run() {
        outerRef.refreshLayout.setRefreshing(true);
        outerRef.refreshData();
    }
}
