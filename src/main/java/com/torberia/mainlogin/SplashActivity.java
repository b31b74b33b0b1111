/*
 * Shows the start screen, picks its background, triggers a splash image download and then hands
 * off navigation. onCreate reads config from AppPreferences, uses the cached splash image only
 * inside the configured date window and falls back to login_bg otherwise, starts
 * DownSplashIntentService, records the IMEI when permitted, and posts SplashNavigationTask after
 * splashDelayMillis. The static helpers share one path rule: getSplashFilePath decides where the
 * file lives, getSplashDrawable reads it and saveSplashFile writes it.
 */
package com.torberia.mainlogin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.torberia.bus.commen.AppConstants;
import com.torberia.bus.commen.DateUtils;
import com.torberia.bus.commen.ExternalStorageUtils;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SplashActivity extends Activity {
	public static final String SPLASH_VERSION_URL = "http://config.example/index1.jsp?param=18&token=YOUR_API_TOKEN";
	public static final String STATIC_MESSAGE_URL = "http://config.example/static1.jsp?param=param&token=YOUR_API_TOKEN";
	/**
	 * Delay before SplashNavigationTask runs, 1700 ms.
	 */
	private final int splashDelayMillis = 1700;
	/**
	 * These URL parts are reassigned in onCreate from the stored SplashConfig before they are
	 * used.
	 */
	String splashBaseUrl = "http://config.example/";
	String splashName = "newsplash";
	String splashExt = ".png";
	String splashUrl = "";
	AppPreferences configManager;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView below, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); // 去掉表头

		// On API 21 and later the layout extends under transparent status and navigation bars;
		// older devices keep their default bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// 设置为不占位布局，如果你的activity没有设置全屏，这里就应该设置
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
			// 设置为全透明，默认是半透明
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 允许使用透明的statusBar
			window.setStatusBarColor(Color.TRANSPARENT); // 设置statusBar为透明的颜色
			window.setNavigationBarColor(Color.TRANSPARENT); // 设置NavigationBar为透明的颜色
		}
		setContentView(R.layout.activity_splash);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.splash_layout);

		configManager = new AppPreferences(SplashActivity.this);
		final SplashConfig staticConfig = configManager.getStaticMessage();
		splashBaseUrl = staticConfig.getStartUrl();
		splashName = staticConfig.getSplashName();
		splashExt = staticConfig.getSplashEnd();
		splashUrl = splashBaseUrl + splashName + splashExt;
		final String loadSplash = configManager.getLoadNewSplash();
		// The stored value needs at least three comma-separated parts; parts 1 and 2 are the date
		// range, and part 0 is not read here.
		String[] loadSplashStrings = loadSplash.split(",");
		if(DateUtils.isDateInRange(loadSplashStrings[1], loadSplashStrings[2])){
			// 可以加载
			Drawable drawable = getSplashDrawable(SplashActivity.this, splashName + splashExt);
			if (drawable != null) {
				mainLayout.setBackgroundDrawable(drawable);
			} else {
				mainLayout.setBackgroundResource(R.drawable.login_bg);
			}
		}else{
			// 不能加载
			mainLayout.setBackgroundResource(R.drawable.login_bg);
		}
		// The download is requested each time onCreate runs, whichever background was chosen,
		// using the same file name that getSplashDrawable reads.
		Intent downSplashIntent = new Intent(SplashActivity.this, DownSplashIntentService.class);
		downSplashIntent.putExtra("splash_url", splashUrl);
		downSplashIntent.putExtra("fileName", splashName + splashExt);
		startService(downSplashIntent);
		// Without READ_PHONE_STATE granted, AppConstants.imei is left unchanged.
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取用户手机的IMEI，用来唯一的标识设备。
			AppConstants.imei = tm.getDeviceId();
		}
		// This Handler is bound to the UI thread's looper, so the navigation task runs there after
		// the delay.
		Handler handler = new Handler();
		handler.postDelayed(new SplashNavigationTask(SplashActivity.this), splashDelayMillis);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_splash, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns a path in the app's external splash folder, created first, when external storage is
	 * mounted; otherwise a path built from the cache directory.
	 */
	public static String getSplashFilePath(Context context, String fileName) {
		String filePath;
		if (ExternalStorageUtils.isExternalStorageMounted()) {
			ExternalStorageUtils.createDirectories(ExternalStorageUtils.getStorageRoot(),
					"/Android/data/com.torberia.bus.main/files/splash");
			filePath = ExternalStorageUtils.getStorageRoot()
					+ "/Android/data/com.torberia.bus.main/files/splash/"
					+ fileName;
		} else {
			filePath = context.getCacheDir().toString() + fileName;
		}
		return filePath;
	}

	public static Drawable getSplashDrawable(Context context, String fileName) {
		BitmapDrawable bitmapDrawable = null;
		String filePath = getSplashFilePath(context, fileName);
		File imageFile = new File(filePath);
		// Returns null when the file is missing or cannot be decoded, which onCreate turns into
		// the login_bg fallback.
		if (imageFile.exists()) {
			Bitmap bitMap = BitmapFactory.decodeFile(filePath);
			if (bitMap != null) {
				bitmapDrawable = new BitmapDrawable(bitMap);
			}
		}
		return bitmapDrawable;
	}

	/**
	 * Replaces any existing file and compresses the bitmap into it at quality 100; errors are
	 * printed and swallowed, so callers get no failure signal.
	 */
	public static void saveSplashFile(Context context, Bitmap bitmap, String fileName) {
		String filePath = getSplashFilePath(context, fileName);
		final File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		if (file.length() >= 0) {
			try {
				// Thread.interrupted also clears the thread's interrupt flag; an interrupted
				// thread writes nothing here.
				if (!Thread.interrupted()) {
					FileOutputStream out = new FileOutputStream(file);
					try {
						// The format follows the file name: "a.jpg" or "a.jpeg" is saved as JPEG,
						// "newsplash.png" or any other name as PNG.
						if (fileName.contains("jpeg")||fileName.contains("jpg")) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} else {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						}
						out.flush();
					} finally {
						// Closing in finally releases the stream even when compress or flush
						// throws.
						out.close();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
