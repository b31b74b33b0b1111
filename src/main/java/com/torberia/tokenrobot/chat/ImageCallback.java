/*
 * Receives an image ImageLoader finished and sets it as the source of the one ImageView captured
 * when it was built, doing nothing if that view is null.
 */
package com.torberia.tokenrobot.chat;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.torberia.reading.imageloader.ImageLoader;

//定义了一个图形加载完成之后的回调方法，根据参数重设显示的图片
class ImageCallback implements ImageLoader.ImageCallback {
    final ChatAdapter adapter;
    final ImageView imageView;

    ImageCallback(ChatAdapter adapter,ImageView iv){
        this.adapter = adapter;
        this.imageView = iv;
    }

    @Override
    public void onImageLoaded(Drawable drawable, String imgurl) {
        if(imageView != null)
        {
            imageView.setImageDrawable(drawable);
        }
    }
}
