/*
 * Places an image loaded for NewsAdapter into the ImageView in its RecyclerView whose tag equals
 * the image URL, skipping the update when no view carries that tag or the drawable is null.
 */
package com.torberia.reading.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torberia.reading.imageloader.ImageLoader;

class NewsImageCallback implements ImageLoader.ImageCallback {
    final NewsAdapter adapter;

    NewsImageCallback(NewsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
        ImageView imageView = (ImageView) adapter.recyclerView.findViewWithTag(imageUrl);
        if ((imageView != null) && (imageDrawable != null)) {
            imageView.setImageDrawable(imageDrawable);
            // Resetting the tag keeps later lookups for this URL from matching this view.
            imageView.setTag("");
        }
    }
}
