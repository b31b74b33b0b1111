/*
 * Shows a splash screen for two seconds and then opens BusSquare and finishes itself. The
 * background is the cached downloaded image when the stored "version,begin,end" record puts today
 * inside its date window, and the bundled drawable otherwise. On Wi-Fi only, a background thread
 * asks the server for the current record. A higher version starts a second thread that downloads
 * the image, saves it to the cache directory and stores the new record. A same version with
 * changed dates only rewrites the record. The static paths are set in onCreate, so saveFile and
 * readFile depend on it having run.
 */
package com.torberia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.MyPreference;
import com.torberia.assistant.Utils;
import com.torberia.bus.main.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProtocolException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动画面（SplashScreen），显示后跳转到主界面
 * */

@SuppressLint("DefaultLocale")
public class Splash extends Activity {

	/**
	 * Milliseconds before the Runnable posted at the end of onCreate opens the main screen.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000; 
											// 延迟2秒
	// 在线获取的图片存放在CacheDir中，文件名为“newsplash”，后缀可变，一般是.png或者.jpg。
	
	static File file;
	/**
	 * Cache directory path ending in "/", set in onCreate; every file name in saveFile and
	 * readFile is appended to it.
	 */
	static String ALBUM_PATH;
	Resources res;
	private Bitmap bitmap = null;
	Context mContext = null;
	String start_url = "http://splash-host.example/",  // 服务器路径开头，加上index1.jsp?param=18获取版本信息
		   splash_url = "",						        // 图片地址：start_url + splash_name + jpgOrPng
		   splash_name = "newsplash",			        // 图片名称，默认为newsplash
		   jpgOrPng = ".png",//图片后缀，默认为“png”
		   versionMessage;					    		// 得到的版本信息：版本号,开始日期,结束日期
	BitmapDrawable bmpDraw;//用于读取缓存目录中的文件
	
	
	// 既然连接网络获取更新不能很快，那么先检测缓存目录中有无图片，有则显示，无则显示默认图片
	
	// 在子线程中下载文件
	Runnable downLoadPic = new Runnable(){   
	        // Runs on its own thread, started from connectNet only after splash_url and
	        // versionMessage are set.
	        @Override   
	        public void run(){   
	          try {
				// The saved file is always named "newsplash" plus the extension even when
				// splash_name differs, so readFile in onCreate looks up that fixed name.
				bitmap = ConnectServer.getBitMap(mContext, splash_url);
				if(bitmap != null){ //下载成功
					saveFile(bitmap, "newsplash" + jpgOrPng);//保存
					// The record is stored only after saveFile returns; if saving throws, the old
					// version stays and the next Wi-Fi launch downloads again.
					MyPreference.getInstance(mContext).setIsLoadNewSplash(versionMessage);
					// The bitmap is only needed to write the file, so its pixel memory is freed
					// here.
					bitmap.recycle();
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	      }  
	    }; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		mContext = Splash.this;
		file = mContext.getCacheDir();
		ALBUM_PATH = mContext.getCacheDir().toString() + "/";
		// 错误报告
		MobclickAgent.onError(this);

		// 启动时就获取在线参数
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.splash);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.splash_id);

		// 从静态参数中获取下部分信息
		try {
			// Any missing key throws JSONException, and then all three URL parts revert to their
			// defaults, even ones already read.
			JSONObject jsonOb = new JSONObject(MyPreference.getInstance(mContext)
					.getStaticMessage());
			start_url = jsonOb.getString("start_url");
			jpgOrPng = jsonOb.getString("splash_end");// ".png"
			splash_name = jsonOb.getString("splash_name");// "newsplash"
				
		} catch (JSONException e1) {
			start_url = "http://splash-host.example/";
			splash_name = "newsplash";
			jpgOrPng = ".png";
			e1.printStackTrace();
		}
		
		splash_url = start_url + splash_name + jpgOrPng;
		
		// The record's index 2 is the end date and index 1 the begin date; a begin date that Utils
		// does not report as expired has not come yet, so the bundled image is shown before the
		// window opens and after it closes.
		if((!isPicNotExpired(MyPreference.getInstance(mContext).getIsLoadNewSplash().split(",")[2]))// 源文件过期了
			||	isPicNotExpired(MyPreference.getInstance(mContext).getIsLoadNewSplash().split(",")[1])){//文件未开始
			rl.setBackgroundResource(R.drawable.splash);
		}
		else//文件被正常使用中
			readFile("newsplash" + jpgOrPng);
		
		// 既然显示的活儿完成了，那么就测试网络完了再去获取咱们的图片咯~
			Runnable connectNet = new Runnable(){   
		        @Override   
		        public void run(){             		        			
		            // Example: stored record "1,..." and server reply "2,..." gives 2 > 1, so the
		            // image is downloaded; a reply of "1,..." goes to the date comparison instead.
		            try{ 
		            	// 先获取版本号、开始日期、结束日期
		            	String needDownloadMessage = ConnectServer.GetInfo(mContext, start_url + "index1.jsp?", "param=18").replace("\n", "");
		            	//得到的String格式为："1,20150315,20150318",表示版本号、开始使用日期、停止使用日期,页面正常情况下
		            	if(needDownloadMessage.indexOf(",") != -1){ // 如果版本号、日期正常，那么结果必然带逗号
		            	// 在线判断文件是否更新、是否过期
			            	int newVersionNumber = Integer.parseInt(needDownloadMessage.split(",")[0]);//读取出来的版本号
			            	String endDate =   needDownloadMessage.split(",")[2];
			            	String beginDate =   needDownloadMessage.split(",")[1];
			            	// Set before the download thread starts, because downLoadPic stores
			            	// this exact string once the file is saved.
			            	versionMessage = needDownloadMessage;
			            	int oldVersionNumber =  Integer.parseInt(MyPreference.getInstance(mContext).getIsLoadNewSplash().split(",")[0]);//之前读取出来的版本号
		            	if(newVersionNumber > oldVersionNumber){//如果版本号是最新的，下载图片
			            	// 判断比较的图片的地址是否获取成功
				            if(splash_url.length() > 0)
				            // 开启子线程进行下载
							new Thread(downLoadPic).start();
		            	}  
		            	else if(newVersionNumber == oldVersionNumber){
		            		// Only the dates are compared here; if either differs, the record is
		            		// replaced without downloading the image again.
		            		if(!((endDate.equals(MyPreference.getInstance(mContext).getIsLoadNewSplash().split(",")[2])) 
		            	       && 
		            			(beginDate.equals(MyPreference.getInstance(mContext).getIsLoadNewSplash().split(",")[1])))){
		            			// 如果源图的开始或到期时间被更新了 那么进入sp替换版本信息
		            			MyPreference.getInstance(mContext).setIsLoadNewSplash(needDownloadMessage);
		            			// needDownloadMessage确定格式一定为：
		            			// int newVersionNumber, String beginDate, String endDate
		            			
		            			// 用Log.i将文件到期或将开始时间简单打印出来
				            	Log.i("Splash runable", needDownloadMessage);
		            		}
		            	}
		            }
	            		else {
			            	// A reply with no comma changes nothing, and the cached image and
			            	// record stay as they are.
			            	Log.e("Splash Runnale", "ERROR!");
		            	}
			        }catch(Exception e){ 
		            // Number-format and network errors end up here; the delayed jump to the main
		            // screen does not depend on this thread.
		            e.printStackTrace(); 
		        }     


	           }  
	        }; 
	    ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo netInfo = conMan.getActiveNetworkInfo(); 
	    // Off Wi-Fi no version check happens on this launch, and whatever is cached keeps being
	    // used.
	    if(netInfo !=null && netInfo.getType() == ConnectivityManager.TYPE_WIFI){
	    	 new Thread(connectNet).start();
	    	  }
	       
	       // The Handler posts to the main thread, so the switch happens after 2000 ms whether or
	       // not the network threads have finished; finish() keeps Back from returning here.
	       new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent mainIntent = new Intent(Splash.this,
							BusSquare.class);
					Splash.this.startActivity(mainIntent);
					Splash.this.finish();
					System.gc();	    		
				}
			}, SPLASH_DISPLAY_LENGHT);
	    }
	

	
	// 禁用系统菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so the options menu stays empty.
		return true;
	}

	// 禁用返回键、菜单等
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed; other keys are not consumed and go on to default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		// Returning false lets the system handle every key other than Back.
		return false;

	}
	
    /**   
     * 保存新加载启动画面到缓存目录 
     * 文件名为newsplash.jpg或png
     * @param bm   
     * @param fileName   
     * @throws IOException   
     */    
    public void saveFile(Bitmap bm, String fileName) throws IOException {     
        // The image is written to NewTemp plus the extension and then renamed, so the final name
        // never holds a half-written image; while it is missing, readFile falls back to the
        // bundled drawable.
        String tempName = "";
    	File dirFile = new File(ALBUM_PATH);     
        if(!dirFile.exists()){              
            dirFile.mkdir();     
        }     
        File pic = new File(ALBUM_PATH + fileName);
        if(pic.exists()){
        	pic.delete();//删除旧图片
        	Log.i("Splash saveFile", "删除旧文件了哦");
        }

    	// 先写入临时文件NewTemp，写完后再改名为newsplash
        if(fileName.endsWith(".jpg"))
        	tempName = "NewTemp.jpg";
        else if(fileName.endsWith(".png"))
        	tempName = "NewTemp.png";
    	File myCaptureFile = new File(ALBUM_PATH + tempName);
    	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
       
        // The extension picks the format: ".jpg" gives JPEG at quality 100 and ".png" gives PNG.
        try {
        if(fileName.endsWith(".jpg"))
        	bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        else if(fileName.endsWith(".png"))
        	bm.compress(Bitmap.CompressFormat.PNG, 100, bos); 
        bos.flush();     
        } finally {
        // Closing in finally releases the stream even if compress or flush throws; that
        // IOException then reaches downLoadPic, which skips storing the record.
        bos.close();
        }
        
        // 更名，变成最新的newsplash
        File renamedFile = new File(ALBUM_PATH + fileName);
        myCaptureFile.renameTo(renamedFile);
        
        
        Log.i("Splash saveFile", "保存新Pic文件了哦");
    } 
    
    /**   
     * 读取缓存目录中现有图片作为启动画面显示 
     * 文件名为newsplash.jpg或png
     * */    
    void readFile(String fileName){    
        // When the file is missing, the bundled drawable is used instead, for example after the
        // cache directory has been cleared.
        File r = new File(ALBUM_PATH + fileName);
        if(r.exists()){
    	bmpDraw = new BitmapDrawable(res, ALBUM_PATH + fileName);
    	RelativeLayout theView = (RelativeLayout)findViewById(R.id.splash_id);
    	theView.setBackgroundDrawable(bmpDraw);
        Log.i("Splash readFile", "读取新Pic文件了哦");
        }else{
        	RelativeLayout theView = (RelativeLayout)findViewById(R.id.splash_id);
        	theView.setBackgroundResource(R.drawable.splash);
        	Log.w("Splash readFile", "读取新Pic文件失败了");
        }
          
    }    
    
    
    // 检查文件是否过期的函数如下：返回true说明没过期
    boolean isPicNotExpired(String expiredDate){
    	// Returns true when the text from Utils.checkExpired does not contain "expired".
    	return !(Utils.checkExpired(expiredDate).indexOf("expired") != -1);//看看是不是过期了，如果找到了“expired”字样
    	
    }

}
