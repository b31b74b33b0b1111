/*
 * Passes a drawable, posted by a download task, to the caller's callback together with the URL
 * fixed at construction; the handler runs on the looper of the thread that created it.
 */
package com.torberia.reading.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class BigImageHandler extends Handler {

	final ImageLoader imageLoader;
	final String url;
	final ImageLoader.ImageCallback callback;
	
	BigImageHandler(ImageLoader imageLoader, ImageLoader.ImageCallback callback, String url){
		this.imageLoader = imageLoader;
		this.callback = callback;
		this.url = url;
	}
	
	@Override
    public void handleMessage(Message message) {
        // message.obj holds the drawable the task attached through obtainMessage(0, drawable); the
        // what code is not read.
        callback.onImageLoaded((Drawable) message.obj, url);
    }
}
