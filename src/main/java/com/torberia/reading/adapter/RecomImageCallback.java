/*
 * Puts a drawable loaded for RecomAdapter into the ImageView in its RecyclerView tagged with that
 * URL, doing nothing if no view matches or the drawable is null.
 */
package com.torberia.reading.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torberia.reading.imageloader.ImageLoader;

class RecomImageCallback implements ImageLoader.ImageCallback {

    final RecomAdapter adapter;

    RecomImageCallback(RecomAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
        ImageView imageView = (ImageView)adapter.recyclerView.findViewWithTag(imageUrl);
        if ((imageView != null) && (imageDrawable != null)) {
            imageView.setImageDrawable(imageDrawable);
            // Clearing the tag prevents this view from being matched for this URL again.
            imageView.setTag("");
        }
    }
}
