/*
 * Tapping the list footer asks the fragment to load the next page of items.
 */
package com.torberia.reading;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final ReadingRecommendFragment outerRef;
    FooterClickListener(ReadingRecommendFragment ref){
        outerRef=ref;
    }
    @Override
    public void onClick(View v) {
        outerRef.loadMore();
    }
}
