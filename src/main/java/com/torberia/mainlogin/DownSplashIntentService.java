/*
 * Refreshes the cached splash-screen data on a worker thread. It first fetches and stores a JSON
 * splash configuration, then fetches a comma-separated line of version, description and image URL.
 * A higher remote version triggers an image download, and the cache line is replaced only after
 * the image is saved. An equal version with a changed description or URL just rewrites the cache
 * line.
 */
package com.torberia.mainlogin;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.campus_md.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class DownSplashIntentService extends IntentService{
	 private String splashUrl;//下载url
	 private String fileName;//存储文件名
	 private AppPreferences cache;
	 private String configUrl;
	 
	public DownSplashIntentService() {
		super("DownSplashIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		configUrl = "http://splash.example/index1.jsp?param=18&token=YOUR_TOKEN";
		cache = new AppPreferences(this);
		splashUrl = intent.getStringExtra("splash_url");
		fileName = intent.getStringExtra("fileName");
		Log.d("appdebug", "service参数;"+splashUrl+"  "+fileName);
		//先下载配置
		String appConfigUrl = "http://splash.example/static1.jsp?param=param&token=YOUR_TOKEN";
		// Runs before the version check and does not depend on it, so the JSON configuration is
		// refreshed even when the version line is missing or malformed.
		loadSplashConfig(DownSplashIntentService.this, appConfigUrl, cache);//获取开屏页配置
		
		//对于其他数据信息
		String dataString = new ApiRequest(configUrl).request(false);//从网络获取
		if(dataString!=null){
			dataString = dataString.replace("\n", "");
			// Needs at least three comma-separated fields once newlines are stripped. A shorter
			// reply is ignored and the cache is left as it was.
			if(dataString.indexOf(",")!=-1 && dataString.split(",").length>=3){
				Log.d("appdebug", "网络service："+dataString);
				int versionCode_web;
				try {
					versionCode_web = Integer.parseInt(dataString.split(",")[0]); //获得网络中的数据
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
				String remoteSplashUrl = dataString.split(",")[2];//下载开屏页url
				String remoteDescription = dataString.split(",")[1];//获得描述信息
				
				//获取缓存中的数据用作比较
				String configCache = cache.getLoadNewSplash();//从本地获取
				Log.d("appdebug", "缓存service："+configCache);
				int versionCode_Cache = Integer.parseInt(configCache.split(",")[0]); //获得缓存中的数据
				
				// Example: remote "5,a,u" against cached "4,a,u" downloads, and remote "4,b,u"
				// against "4,a,u" only rewrites the cache. A lower remote version changes nothing.
				// The image comes from the intent's splash_url extra, and an empty extra skips the
				// download.
				if(versionCode_web > versionCode_Cache){
					// 下载开屏页
					if(splashUrl.length()>0){
						downloadSplash(DownSplashIntentService.this, splashUrl, dataString, fileName, cache);
					}
				}else{
					String description2 = configCache.split(",")[1];
					String splashUrl2 = configCache.split(",")[2];
					//两边版本号相同，如果描述和url有一个不同则更新
					if(versionCode_web == versionCode_Cache){
						if(!remoteDescription.equals(description2)
								|| !remoteSplashUrl.equals(splashUrl2)){
							//再更新缓存的值,更新到描述和链接都一样为止
							cache.setLoadNewSplash(dataString);
						}
					}
				}
			}
		}
	}

	public static void loadSplashConfig(Context context,String configurl,AppPreferences cacheKey){
		String dataString = new ApiRequest(configurl).request(false);//从网络获取
		if(dataString!=null){
			JSONObject configjObject;
			try {
				configjObject = new JSONObject(dataString);
				cacheKey.setStaticMessage(new SplashConfig(configjObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * The bitmap is saved before versionFlag is cached, so a null bitmap or any exception leaves
	 * the old version in place and the next run retries. The bitmap is recycled only after the
	 * file is written.
	 */
	public static void downloadSplash(Context context,String splashUrl,String versionFlag,String fileName,AppPreferences cacheKey){
		 try {
			Bitmap bitmap = new ApiRequest(splashUrl).fetchBitmap(false);
			if(bitmap!=null){
				SplashActivity.saveSplashFile(context, bitmap, fileName);//下载
				//更新数据
				cacheKey.setLoadNewSplash(versionFlag);
				bitmap.recycle();
				Log.d("appdebug", "下载splash成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
