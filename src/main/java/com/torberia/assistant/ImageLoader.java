/*
 * Loads images by URL, trying three sources in order: an in-memory map of soft references, a file
 * on external storage named from the URL, and a download on a fixed pool of 10 threads. A cached
 * or stored image is returned at once. Otherwise loadDrawable returns null, and the downloaded
 * image later reaches the caller through ImageCallBack on the calling thread, via a Handler.
 * Downloaded images go into the map and, when external storage is present, are written to the
 * folder so later calls find them there.
 */
package com.torberia.assistant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.torberia.bus.main.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载类
 * 图片有四种状态：
     - 第一次去网络上加载
     - 可以从软引用里加载，当内存不足时，引用的图片会被回收
     - 可以先内存卡中拿
     - 可以从SDCard中拿
 */
public class ImageLoader {
	private String TAG ="ImageLoader";  //调试用的
	private Drawable defaultDrawable; //默认的显示图片
	/*存储地址的动态类*/
	private String folderPath = "/BUS/Image/News"; //图片存储在外存状态下的文件地址
	private String fileName; //去除路径的图片名称

	/*软引用的程序缓存-定义一个HashMap,存放软引用*/
    private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    private BlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Core and maximum pool size are both 10 with an unbounded queue, so at most 10 downloads run
     * at once and the rest wait.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10,180L, TimeUnit.SECONDS, queue);
    Context mContext;
    /*
     * drawable图片的异步回调接口
    */
    public  interface ImageCallBack {
    /**
     * 加载图片成功之后，会回调该方法
     * 该方法通常用来更新UI
     * @param imageDrawable：将要是先的图片
     * @param imageUrl：该图片资源的地址
     */
	    public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }   
  
   /**
    * Returns the image at once when it is in memory or on the card; the card path also calls the
    * callback synchronously. A memory entry whose image was collected skips the card check and
    * goes straight to the network test. Must be called on a thread with a Looper, since the
    * Handler below binds to it.
    */
   public Drawable loadDrawable(final String imageUrl,Context context,final long imageSize,
		   final ImageCallBack callback){
	   
	   // mContext, defaultDrawable and fileName are fields shared by all calls, so each call
	   // overwrites them, and the download task reads mContext only when it runs.
	   mContext = context;
	   
	   if(imageUrl.equals("")){
		 
		  return null;  
	   }
	   defaultDrawable = context.getResources().getDrawable(R.drawable.i3);
	   fileName = getFileNameInSDCard(imageUrl);

	   //如果缓存中存在 那么softReference.get()不会为空		   
	   if (imageCache.containsKey(imageUrl)) {
		   //SoftReference的特点是它的一个实例保存对一个Java对象的软引用，
		   //这个软引用的存在不妨碍垃圾收集线程对该Java对象的回收
		   //从一定程度上可以理解为，SoftReference里面的对象是可有可无的。
		   SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		   //在软引用的作用下 这个drawable可能会为null
		   Drawable drawable = softReference.get();

		   if (drawable != null) {
			    
			   return drawable;
		   }
	   } else if (ReadSDCard.isFileExists(folderPath+"/"+fileName, imageSize)) { //在缓存中没有 则在SDCard中找
	    
		   Drawable drawable = ReadSDCard.getDrawableFromSDCard(folderPath,fileName);
		   callback.imageLoaded(drawable,imageUrl);
		   return drawable;
	   }

	   if(!ConnectServer.isNetworkAvailable(context)){ //没有网络时不加载
		   return null;  
	   }   
	   final Handler handler = new Handler() {                                                                                                                             
	    	@Override  
	   		public void handleMessage(Message message) {  
		      	 callback.imageLoaded((Drawable) message.obj, imageUrl);
	   		}    
	   }; 

       //新建线程到网络中下载图片
	   
 		executor.execute(new Runnable() {	    	
 			public void run() {  
 		        try{    	
 		        	//从网络中获取图片
 			    	Drawable drawable = LoadImageFromUrl(mContext,imageUrl);
 			    	//将动态图保存到软引用的缓存中
 			    	imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
 			    	//发送消息 这次没有在sd卡中查找
 			    	Message message = handler.obtainMessage(0,drawable);       
 				    handler.sendMessage(message);  
 				    
 		        }catch(Exception ex){
 		        		ex.printStackTrace();
 		        }
 			} 	   	   
 		});
	   
	   return null ;
   }
   /**
	 * 从网络中加载图片
	 * 
	 * @param context
	 * @param imageUrl
	 * @return
	 */
  public   Drawable LoadImageFromUrl(Context context,String imageUrl){
		Drawable drawable = null;	
		if(imageUrl==null){
			return null;
		}
		URL url;
		try {
			// The URL object only serves to reject malformed addresses; the fetch itself goes
			// through ConnectServer.GetDrawable.
			url = new URL(imageUrl);
			//默认url是zheyang imgaeType=图片后缀&height=长度&width=宽度
		    drawable = ConnectServer.GetDrawable(context,imageUrl);            
		    //没有获取之前 放在这里做默认的图片
		    if(drawable == null) {
		    	drawable=defaultDrawable; //解决图片链接无效的事件
		     
		    } else {   	
				  if(ReadSDCard.isSDCardAvailable()){//SD卡存在的话 保存到SD卡里面
				 	  ReadSDCard.saveDrawableInSDCard(folderPath,getFileNameInSDCard(imageUrl),drawable);
				 	 
				  } 
		    }  
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		return drawable;
  }
  /**
   * 获取SDCard中的图片文件名
   * 
   * @param imageUrl
   * @return
   */
  public String getFileNameInSDCard(String imageUrl){
	  // Builds width + height + last path segment. For .../p/a.jpg&width=100&height=50, heightStr
	  // is "50", widthStr is "100" and imgName is "a.jpg", giving "10050a.jpg". With neither
	  // parameter, the result is just the last path segment.
	  int heightIndex = imageUrl.lastIndexOf("&height=");
	  int widthIndex = imageUrl.lastIndexOf("&width=");
	  String heightStr = "";
	  if(heightIndex>0) {
		  heightStr = imageUrl.substring(heightIndex+8, widthIndex>heightIndex ? widthIndex : imageUrl.length());
	  }
	  String widthStr = "";
	  String imgName = "";
	  if(widthIndex>0) {
		  widthStr = imageUrl.substring(widthIndex+7, heightIndex>widthIndex ? heightIndex : imageUrl.length());
		  imgName = imageUrl.substring(imageUrl.lastIndexOf("/")+1, (heightIndex>0 && heightIndex<widthIndex) ? heightIndex : widthIndex);
	  }
	  else {
		  imgName = imageUrl.substring(imageUrl.lastIndexOf("/")+1);
	  }
	  return "" + widthStr + heightStr + imgName;
  }

}
