/*
 * When ImageLoader finishes a download, finds the banner ImageView whose tag equals the url, shows
 * the drawable and clears the tag, so later lookups for that url no longer match and the remaining
 * tagged views are bundled images.
 */
package com.torberia.reading;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torberia.reading.imageloader.ImageLoader;

class BannerImageCallback implements ImageLoader.ImageCallback{
    final ReadingRecommendFragment.BannerHolder outerRef;
    BannerImageCallback(ReadingRecommendFragment.BannerHolder ref){
        outerRef=ref;
    }
    @Override
    public void onImageLoaded(Drawable drawable, String url) {
        ImageView view = ReadingRecommendFragment.BannerHolder.findImageView(outerRef.imageViews, url);
        if (view != null) {
            view.setImageDrawable(drawable);
            view.setTag(""); // 通过设置tag标志位,清除url,剩下的view全部本地图片
        }
    }
}
