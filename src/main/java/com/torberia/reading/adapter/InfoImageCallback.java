/*
 * Places a drawable from ImageLoader into whichever ImageView in InfoAdapter's RecyclerView is
 * tagged with that URL; nothing happens if no view matches or the drawable is null.
 */
package com.torberia.reading.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torberia.reading.imageloader.ImageLoader;

class InfoImageCallback implements ImageLoader.ImageCallback {
    final InfoAdapter adapter;

    InfoImageCallback(InfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
        ImageView imageView = (ImageView) adapter.recyclerView.findViewWithTag(imageUrl);
        if ((imageView != null) && (imageDrawable != null)) {
            imageView.setImageDrawable(imageDrawable);
            // Clearing the tag stops this view from matching the same URL again.
            imageView.setTag("");
        }
    }
}
