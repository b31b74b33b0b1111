/*
 * Passes a drawable, posted by a list download task, to the caller's callback together with the
 * URL fixed at construction; the handler runs on the looper of the thread that created it.
 */
package com.torberia.reading.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class ListImageHandler extends Handler{

	final ImageLoader imageLoader;
	final String url;
	final ImageLoader.ImageCallback callback;
	
	ListImageHandler(ImageLoader imageLoader, ImageLoader.ImageCallback callback, String url){
		this.imageLoader = imageLoader;
		this.callback = callback;
		this.url = url;
	}
	
    @Override
    public void handleMessage(Message message) {
        // message.obj holds the drawable attached by ListImageTask through obtainMessage; the what
        // code is ignored.
        callback.onImageLoaded((Drawable) message.obj, url);
    }
}
