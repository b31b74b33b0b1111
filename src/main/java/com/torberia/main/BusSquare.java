package com.torberia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.MyPreference;
import com.torberia.assistant.ScreenSize;
import com.torberia.assistant.Utils;
import com.torberia.bus.main.R;
import com.torberia.infomation.Info_Activity;
import com.torberia.jwc.Jwc_Chengji_Activity;
import com.torberia.jwc.Jwc_Index_Activity;
import com.torberia.jwc.Jwc_Kebiao_Activity;
import com.torberia.library.LibLoaning;
import com.torberia.library.Library_main_activity;
import com.torberia.news.News_content_activity;
import com.torberia.news.News_main_activity;

import org.json.JSONException;
import org.json.JSONObject;

public class BusSquare extends Activity implements View.OnClickListener {

	private RelativeLayout aboutBtn;
	private Button jwcBtn;
	private Button newsBtn;
	private Button libraryBtn;
	private Button curriculumBtn;
	private Button jzzxBtn;
	private Button borrowBtn;
	private Button gradesBtn;
	private Button infoBtn;
	public LocationClient mLocationClient = null;
	public BDLocationListener bdListener = new MyLocationListener();
	Context mContext;

	private int width1;
	private int height1;
	private int width2;
	private int height2;
	String start_url;
	String imei;
	TextView t2;
	int versionNumber;
	ImageView logo_img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		mContext = this;
		// 自动主动时向用户更新版本
		UmengUpdateAgent.setUpdateAutoPopup(true);
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
		// 是否只在wifi状态下自动更新；例如在登录、程序首页设置
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_square);
		// Set components' widget in the view.
		jwcBtn = (Button) findViewById(R.id.jwc_btn);
		newsBtn = (Button) findViewById(R.id.news_btn);
		libraryBtn = (Button) findViewById(R.id.library_btn);
		infoBtn = (Button) findViewById(R.id.info_btn);
		curriculumBtn = (Button) findViewById(R.id.curriculum_btn);
		jzzxBtn = (Button) findViewById(R.id.jzzx_btn);
		borrowBtn = (Button) findViewById(R.id.borrow_btn);
		gradesBtn = (Button) findViewById(R.id.grades_btn);
		aboutBtn = (RelativeLayout) findViewById(R.id.about_layout);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		sizeAdjust();
		LinearLayout welcom = (LinearLayout) findViewById(R.id.main_welcome_line);
		welcom.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				showModifyDialog();
				return false;
			}

			private void showModifyDialog() {
				LinearLayout view1 = (LinearLayout) getLayoutInflater().inflate(
						R.layout.bus_square_dialog, null);
				EditText editText1 = (EditText) view1
						.findViewById(R.id.edit2);
				editText1.setText(MyPreference.getInstance(mContext)
						.getJwcStudentName().replace(":", "").trim());
				dialog1(view1);
			}
			
		});

		// Set components' onClick listener.
		newsBtn.setOnClickListener(this);
		libraryBtn.setOnClickListener(this);
		jwcBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		curriculumBtn.setOnClickListener(this);
		jzzxBtn.setOnClickListener(this);
		borrowBtn.setOnClickListener(this);
		gradesBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		logo_img.setOnClickListener(this);

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		imei = tm.getDeviceId();

		t2 = (TextView) findViewById(R.id.welcome_sentence);
		if (MyPreference.getInstance(mContext).getJwcStudentName().length() != 0) {
			t2.setText("你好,"
					+ MyPreference.getInstance(mContext).getJwcStudentName()
							.replace(":", "").trim());
		}

		try {
			JSONObject jsonOb = new JSONObject(
					MyPreference.getInstance(mContext).getStaticMessage());
			String lastst_version = jsonOb.getString("lastst_version");
			start_url = jsonOb.getString("start_url");
			String old_versionName = getVersion(mContext);
			if (!old_versionName.equals(lastst_version)) {
				String bus_square_toast = jsonOb.getString("bus_square_toast");
				if (bus_square_toast.length() > 0) {
					Toast.makeText(getApplicationContext(), bus_square_toast,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			start_url = "http://start.example/";
			e.printStackTrace();
		}
		// connect server to check new server version
		new Thread(connectVersion).start();
		setTitle();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(bdListener);
		setLocationOption();
		mLocationClient.start();
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else
			Log.d("LocSDK3", "locClient is null or not started");
	}

	private void setTitle() {
		TextView t = (TextView) findViewById(R.id.welcome_sentence1);
		int schoolWeek = Utils.getSchoolWeek(mContext);
		t.setText("今天是" + Utils.getWeekOfDate() + "，第 " + schoolWeek + " 周");
	}

	Runnable connectStaticMessage = new Runnable() {

		@Override
		public void run() {
			try {
				String needDownloadMessage = ConnectServer.GetInfo(mContext,
						start_url + "static1.jsp?", "param=param");
				needDownloadMessage = needDownloadMessage.replace("\n", "");
				needDownloadMessage = needDownloadMessage.replace("\r", "");
				String BJMC = new String(needDownloadMessage.getBytes(), "UTF-8");
				MyPreference.getInstance(mContext).setStaticMessage(BJMC);
				MyPreference.getInstance(mContext).setSplashMessageVersion(
						versionNumber);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Splash Runnale", "ERROR!");

			}

		}
	};

	Runnable connectVersion = new Runnable() {

		@Override
		public void run() {
			try {
				String needDownloadMessage = ConnectServer.GetInfo(mContext,
						start_url + "version.jsp?", "param=param");
				needDownloadMessage = needDownloadMessage.replace("\n", "");
				needDownloadMessage = needDownloadMessage.replace("\r", "");
				int newVersionNumber = Integer.parseInt(needDownloadMessage);
				versionNumber = newVersionNumber;
				int oldVersionNumber = MyPreference.getInstance(mContext)
						.getSplashMessageVersion();
				if (newVersionNumber > oldVersionNumber) {
					new Thread(connectStaticMessage).start();
					Log.i("Splash runable vesion", needDownloadMessage);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Splash Runnale", "ERROR!");

			}

		}
	};

	public static String getVersion(Context context) {
		String version;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}

	/**
	 * The functional event of button clicking. Go to other activities.
	 * 
	 */
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.news_btn:
			intent.setClass(this, News_main_activity.class);
			break;
		case R.id.library_btn:
			Log.e("com.torberia.bus.main", "messure newsBtn width:"
					+ newsBtn.getWidth() + " height" + newsBtn.getHeight());
			Log.e("com.torberia.bus.main",
					"messure jzzx width:" + jzzxBtn.getWidth() + " height"
							+ jzzxBtn.getHeight());
			Log.e("com.torberia.bus.main",
					"messure jzzx width:" + gradesBtn.getWidth() + " height"
							+ gradesBtn.getHeight());
			intent.setClass(this, Library_main_activity.class);
			break;
		case R.id.info_btn:
			intent.setClass(this, Info_Activity.class);
			break;
		case R.id.jwc_btn:
			intent.setClass(this, Jwc_Index_Activity.class);
			break;
		case R.id.curriculum_btn:
			MobclickAgent.onEvent(this, "kebiao_main");
			intent.setClass(this, Jwc_Kebiao_Activity.class);
			intent.putExtra("enterFrom", "BusSquare");
			break;
		case R.id.jzzx_btn:
			MobclickAgent.onEvent(this, "xinwen_main");
			intent.setClass(this, News_content_activity.class);
			intent.putExtra("current", 3);
			break;
		case R.id.borrow_btn:
			MobclickAgent.onEvent(this, "lib_main");
			intent.setClass(this, LibLoaning.class);
			break;
		case R.id.grades_btn:
			MobclickAgent.onEvent(this, "jwc_main");
			intent.setClass(this, Jwc_Chengji_Activity.class);
			intent.putExtra("enterFrom", "BusSquare");
			break;
		case R.id.about_layout:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.logo_img:
			intent.setClass(this, AboutUs.class);
			break;
		default:
			break;
		}
		if (v.getId() != R.id.about_layout)
			this.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.square, menu);
		return true;
	}

	/**
	 * Response for menu items selecting.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent in;
		switch (item.getItemId()) {
		case R.id.check_update:
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 3: // time out
						Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.update(this);
			break;
		case R.id.feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.about:
			in = new Intent(this, AboutUs.class);
			startActivity(in);
			break;
		default:
			result = false;
		}
		return result;
	}

	private void sizeAdjust() {
		DisplayMetrics metric = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScreenSize.SCREENWIDTH = metric.widthPixels;
		ScreenSize.SCREENHEIGHT = metric.heightPixels;
		ScreenSize.SCREENDENSITY = metric.density;
		ScreenSize.SCREENDENSITYDPI = metric.densityDpi;

		// Tall screens size the buttons by width, others by height
		if ((float) ScreenSize.SCREENHEIGHT / ScreenSize.SCREENWIDTH > 1.6) {
			width1 = (int) (ScreenSize.SCREENWIDTH * 0.3472222222222222);
			height1 = (int) (width1 * 1.0);
			width2 = (int) (ScreenSize.SCREENWIDTH * 0.20833333333333334);
			height2 = (int) (width2 * 0.6);
		} else {
			height1 = (int) (ScreenSize.SCREENHEIGHT * 0.1953125);
			width1 = (int) (height1 * 1.0);
			height2 = (int) (ScreenSize.SCREENHEIGHT * 0.0703125);
			width2 = (int) (height2 * 1.6666666666666667);
		}
		Log.e("com.torberia.bus.main1",
				Integer.toString(width1) + " caculate "
						+ Integer.toString(height1));
		Log.e("com.torberia.bus.main",
				Integer.toString(width2) + " caculate "
						+ Integer.toString(height2));
		setLayoutParam(newsBtn, width1, height1);
		setLayoutParam(jwcBtn, width1, height1);
		setLayoutParam(libraryBtn, width1, height1);
		setLayoutParam(infoBtn, width1, height1);
		setLayoutParam(curriculumBtn, width2, height2);
		setLayoutParam(jzzxBtn, width2, height2);
		setLayoutParam(borrowBtn, width2, height2);
		setLayoutParam(gradesBtn, width2, height2);
		setLayoutParam(aboutBtn, 0, ScreenSize.SCREENHEIGHT / 10);

		View v1 = findViewById(R.id.divider1);
		View v2 = findViewById(R.id.divider2);
		View v3 = findViewById(R.id.divider3);
		setLayoutParam(v1, 2, height2);
		setLayoutParam(v2, 2, height2);
		setLayoutParam(v3, 2, height2);
	}

	private void setLayoutParam(View v, int width, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (width > 0)
			params.width = width;
		params.height = height;
		v.setLayoutParams(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setNeedDeviceDirect(false); // 定位结果不包含手机机头的方向
		option.setIsNeedAddress(false); // 是否获取反地理编码，默认不获取，可选
		mLocationClient.setLocOption(option);
	}

	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			MyPreference.getInstance(mContext).setLocation(location);
			Log.e("com.torberia.bus.main", location.getLatitude() + ","
					+ location.getLongitude());
			mLocationClient.stop();
			new Thread(connectEnter).start();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	Runnable connectEnter = new Runnable() {

		@Override
		public void run() {
			try {

				String param = "model=" + Build.MODEL + "&sdk="
						+ Build.VERSION.SDK_INT + "&release="
						+ Build.VERSION.RELEASE + "&versionName="
						+ getVersion(mContext) + "&imei=" + imei
						+ "&type=enter&param1"
						+ "="
						+ MyPreference.getInstance(mContext).getJwcLoginName()
						+ "&location"
						+ "="
						+ MyPreference.getInstance(mContext).getLocation();

				ConnectServer.GetInfo(mContext,
						"http://stats.example/userEnterServlet?", param);
				Log.e("param", param);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	public void dialog1(View view1) {
		new AlertDialog.Builder(mContext)
				.setTitle("修改昵称")
				.setView(view1)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								EditText editText1 = (EditText) view1
										.findViewById(R.id.edit2);
								String str1 = editText1.getText().toString()
										.trim();
								MyPreference.getInstance(mContext)
										.setJwcStudentName(str1);
								t2.setText("你好,"
										+ MyPreference
												.getInstance(mContext)
												.getJwcStudentName());
							}
						}).show();
	}
}
