/*
 * A pull-down gesture reloads both list and banner; SwipeRefreshLayout already shows its spinner
 * for the gesture, so none is set here.
 */
package com.torberia.reading;

import android.support.v4.widget.SwipeRefreshLayout;

class RecommendRefreshListener implements SwipeRefreshLayout.OnRefreshListener{
    final ReadingRecommendFragment outerRef;
    RecommendRefreshListener(ReadingRecommendFragment ref){
        outerRef=ref;
    }
    @Override
    public void onRefresh() {
        outerRef.refreshData();
    }
}
