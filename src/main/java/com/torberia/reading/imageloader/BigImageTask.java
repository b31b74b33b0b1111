/*
 * Runs on an ImageLoader pool thread to download one full-size image. On success it posts the
 * drawable to the handler, stores it in the shared memory cache under its URL, and, when external
 * storage is mounted, saves it to the big-image folder.
 */
package com.torberia.reading.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.torberia.bus.commen.ExternalStorageUtils;

import java.lang.ref.SoftReference;

class BigImageTask implements Runnable {

	final ImageLoader imageLoader;
	final String url;
	final Handler handler;
	final String imgName;
	
	BigImageTask(ImageLoader imageLoader, String url,String imgName,Handler handler){
		this.imageLoader = imageLoader;
		this.url = url;
		this.imgName = imgName;
		this.handler = handler;
	}

	@Override
	public void run() {
		try{
			// Width 0 is passed, but fetchImage never reads its width argument.
			Drawable drawable = imageLoader.fetchImage(imageLoader.context,url, 0, imgName);
			// fetchImage returns null for a null URL or when the fetch throws; then no message is
			// sent and nothing is cached, so the caller keeps the default image.
			if (drawable != null) {
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
				imageLoader.imageCache.put(url, new SoftReference<Drawable>(drawable));
				
				//if external storage available, save the image
				if(ExternalStorageUtils.isExternalStorageMounted()){
					ExternalStorageUtils.saveImage("/Android/data/com.torberia.bus.main/files/images/big",imgName, drawable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
