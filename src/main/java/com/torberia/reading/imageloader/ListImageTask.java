/*
 * Runs on an ImageLoader pool thread to download one list image. On success it posts the drawable
 * to the handler, stores it in the memory cache under its URL, and, when external storage is
 * mounted, saves it under imgName in the list-image folder.
 */
package com.torberia.reading.imageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.torberia.bus.commen.ExternalStorageUtils;

import java.lang.ref.SoftReference;

class ListImageTask implements Runnable {

	final ImageLoader imageLoader;
	final String url;
	final int width;
	final String imgName;
	final Handler handler;
	
	ListImageTask(ImageLoader imageLoader, String url,int width,String imgName,Handler handler){
		this.imageLoader = imageLoader;
		this.url = url;
		this.width = width;
		this.imgName = imgName;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try{
			// width is forwarded but fetchImage does not read it.
			Drawable drawable = imageLoader.fetchImage(imageLoader.context,url, width, imgName);
			// A null result means no message, no cache entry and no file; the caller keeps the
			// default image.
			if (drawable != null) {
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
				// The cache is keyed by URL and shared with big images, so one URL fetched both
				// ways holds one entry.
				imageLoader.imageCache.put(url, new SoftReference<Drawable>(drawable));
				
				//if external storage available, save the image
				if(ExternalStorageUtils.isExternalStorageMounted()){
					ExternalStorageUtils.saveImage("/Android/data/com.torberia.bus.main/files/images/list",imgName, drawable);
				}
			}
		} catch (Exception e) {
			// Any failure in posting, caching or saving is printed and the task ends quietly.
			e.printStackTrace();
		}
	}

}
