package com.torberia.reading.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

/**
 * Delivers big image results to the callback on the handler's thread, together with the requested
 * URL.
 */
class BigImageHandler extends Handler {

	final ImageLoader imageLoader;
	final String url;
	final ImageLoader.ImageCallback callback;
	
	BigImageHandler(ImageLoader i, ImageLoader.ImageCallback c, String u){
		imageLoader = i;
		callback = c;
		url = u;
	}
	
	@Override
    public void handleMessage(Message message) {
        // The cast holds because the big image task only sends non-null drawables.
        callback.onImageLoaded((Drawable) message.obj, url);
    }
}
