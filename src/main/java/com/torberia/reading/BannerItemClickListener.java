/*
 * Opens ReadingDetailActivity for one banner image, passing that item's link and title as the
 * "link" and "title" extras; the holder's context starts the activity, so each image gets its own
 * listener instance.
 */
package com.torberia.reading;

import android.content.Intent;
import android.view.View;

class BannerItemClickListener implements View.OnClickListener{
    final ReadingRecommendFragment.BannerHolder outerRef;
    final String url;
    final String title;
    BannerItemClickListener(ReadingRecommendFragment.BannerHolder ref,String url,String title){
        outerRef=ref;
        this.url=url;
        this.title=title;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(outerRef.context, ReadingDetailActivity.class);
        intent.putExtra("link", url);
        intent.putExtra("title", title);
        outerRef.context.startActivity(intent);
    }
}
