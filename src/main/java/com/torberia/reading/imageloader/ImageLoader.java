/*
 * Resolves an image URL to a drawable in three tiers: a soft-reference map in memory keyed by URL,
 * a file on external storage named by buildFileName, and a background download. loadListImage and
 * loadBigImage return at once: on a miss in memory and on disk they queue a task on the executor
 * and hand back the default image. The task later posts the drawable to a per-request Handler,
 * which calls the ImageCallback. List and big images use separate storage folders but share one
 * memory cache keyed by URL.
 */
package com.torberia.reading.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.ExternalStorageUtils;
import com.torberia.bus.main.R;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
	/**
	 * Called only when a queued download succeeds; hits in memory or on disk are returned
	 * directly, and then no callback fires.
	 */
	public interface ImageCallback{
		public void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}
	
	/**
	 * Soft references let the collector drop cached drawables under memory pressure, so a hit
	 * still needs a null check. The map is written from pool threads, so access is synchronized.
	 */
	Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private ThreadPoolExecutor executor; 
	/**
	 * Reloaded from resources on every load call before any early return.
	 */
	private Drawable defaultImage;
	/**
	 * Overwritten by each load call and read by the tasks on pool threads.
	 */
	Context context;

    /**
     * With this unbounded queue the executor starts threads beyond its single core thread only
     * when an offer fails, which never happens, so downloads run one at a time.
     */
    @SuppressWarnings("unchecked")
	private BlockingQueue taskQueue = new LinkedBlockingQueue();
        
    public ImageLoader(){
        this.executor = new ThreadPoolExecutor(1,10,180,TimeUnit.SECONDS,taskQueue);
        // The lone thread may exit after 180 idle seconds; the next execute starts a new one.
        this.executor.allowCoreThreadTimeOut(true);
    }
    
    /**
     * Must be called on a thread with a Looper, because it builds a Handler there. Returns the
     * cached or stored drawable, or else the default, and queues a download that later calls back.
     */
    public Drawable loadListImage(String imageUrl ,final Context context,final ImageCallback callback, int width) {
    	this.context = context;
    	defaultImage = context.getResources().getDrawable(R.drawable.news_default_image);
    	
    	// An empty URL returns the default with no lookup; a null URL throws here.
    	if(imageUrl.equals("")){
    		return defaultImage;
    	}
    	
        //if the image is in Cache
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) 
                return drawable;
            
        }
        
        String imgName = buildFileName(imageUrl);
        
        //if exists the image on external storage, load
        if(ExternalStorageUtils.hasCachedFile("/Android/data/com.torberia.bus.main/files/images/list/" + imgName)){
        	return ExternalStorageUtils.loadDrawable("/Android/data/com.torberia.bus.main/files/images/list", imgName);
        }
    	
    	// Offline, nothing is queued, so the callback never fires for this request.
    	if(!ApiRequest.isNetworkAvailable(context)){
    		return defaultImage;
    	}
        //download the image
        final Handler handler = new ListImageHandler(this,callback,imageUrl);  
        executor.execute(new ListImageTask(this,imageUrl, width, imgName, handler));
        
        return defaultImage;
    }
    
    /**
     * Downloads through ApiRequest.fetchBitmap(false) and wraps the bitmap in a BitmapDrawable;
     * context, width and imgName are not read. Exceptions are printed, and the result is then
     * null.
     */
    public Drawable fetchImage(Context context, String urlString, int width, String imgName){
        Drawable drawable = null;
        if (urlString != null){
        	try {
				Bitmap bitmap = new ApiRequest(urlString).fetchBitmap(false);
				drawable = new BitmapDrawable(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return drawable;
    }

	public String buildFileName(String imageUrl) {
		int idxHeight = imageUrl.lastIndexOf("&height=");
		int idxWidth = imageUrl.lastIndexOf("&width=");
		
		String imgHeight = "";
		String imgWidth = "";
		String imgName = "";
		
		// Everything after "&height=" is taken, so any later parameters become part of the height
		// text; an index of 0 counts as absent.
		if(idxHeight > 0){
			imgHeight = imageUrl.substring(idxHeight + 8);
		}
		
		if(idxWidth > 0){
			// The end index is the height index when "&height=" follows "&width="; otherwise the
			// width runs to the end of the URL.
			imgWidth = imageUrl.substring(idxWidth + 7, idxHeight > idxWidth ? idxHeight : imageUrl.length());
			// The name runs from after the last slash up to the width marker.
			imgName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, idxWidth);
		}else{
			// Without a width marker, the whole tail after the last slash, including any
			// "&height=" part, becomes the name.
			imgName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
		}
		return imgWidth + imgHeight + imgName;
	}
	
	/**
	 * Same flow as loadListImage, but it uses the big-image folder, takes no width, and queues a
	 * BigImageTask.
	 */
	public Drawable loadBigImage(String imageUrl ,final Context context,final ImageCallback callback) {
    	this.context = context;
    	defaultImage = context.getResources().getDrawable(R.drawable.news_default_image);
    	
    	if(imageUrl.equals("")){
    		return defaultImage;
    	}
    	
        //if the image is in Cache
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) 
                return drawable;
        }
        
        String imgName = buildFileName(imageUrl);
        
        //if exists the image on external storage, load
        if(ExternalStorageUtils.hasCachedFile("/Android/data/com.torberia.bus.main/files/images/big/" + imgName)){
        	return ExternalStorageUtils.loadDrawable("/Android/data/com.torberia.bus.main/files/images/big", imgName);
        }
    	
    	if(!ApiRequest.isNetworkAvailable(context)){
    		return defaultImage;
    	}
        //download the image
        final Handler handler = new BigImageHandler(this,callback,imageUrl);  
        executor.execute(new BigImageTask(this,imageUrl, imgName, handler));
        
    	return defaultImage;
    }

}
