/*
 * Shows the logged-in user's personal timetable as seven day pages in a ViewPager, with a
 * drop-down that opens the other academic-office screens. Each resume reloads login name, password
 * and cached course JSON from MyPreference, shows the teaching week from a server-supplied offset,
 * then calls download(). That either builds the pages from the cache or starts Jwc_Connect_Thread,
 * which reports to handler through msg.what codes -2, -1, 0 and 1. On success the JSON is saved to
 * preferences and the pages are built, but only while ispause is false. Launches from the
 * home-screen shortcut carry an intent action, so they get no drop-down navigation and no menu
 * from this class.
 */
package com.torberia.jwc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;
import com.torberia.adapter.FragAdapterForKebiao;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;
import com.torberia.main.BusSquare;
import com.torberia.share.ShareComponent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.mainlogin.JwcLoginActivity;

/**
 * 个人课表Activity
 */
public class Jwc_Kebiao_Activity extends SherlockFragmentActivity {
	/**
	 * This static field holds the activity itself until it is destroyed, and every preference
	 * and toast call in this class goes through it.
	 */
	public static Context mContext;
	/**
	 * Day-by-day course array as JSON text, shared across instances because it is static. Empty
	 * text, or text containing "ERROR", means there is no usable cache; onResume reloads it from
	 * preferences each time.
	 */
	public static String courseJson = "";
	private ActionBar ab;
	private int dsweek;// 当前教学周
	private Dialog mDialog;
	SsoHandler mSsoHandler;
	private Jwc_Connect_Thread thread;
	private Fragment view1, view2, view3, view4, view5, view6, view7;
	/**
	 * While the login name still contains this default value, download() and onCreateOptionsMenu
	 * treat the user as not logged in.
	 */
	private String username = "0b9838f3efc51c67";
	private String password = "";
	/**
	 * Set in onPause and cleared in onResume; checked before building pages so they are only
	 * attached while the activity is in front.
	 */
	boolean ispause = false;
	ArrayList<Fragment> views;
	private ViewPager viewPager;

	/**
	 * 取消加载框
	 */
	public void dismissDialog() throws Exception {
		// Nulling the field makes a second call a no-op, so every handler branch can call this
		// even if no dialog is showing.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		setTitle("教务处");
		setContentView(R.layout.jwc_kebiao_vp);
		mContext = this;
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.office_function,
				android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.jwc_teacher_spinner_textview);
		Intent i = getIntent();
		// 从快捷方式启动时带有action，此时不显示导航
		if (i.getAction() == null) {
			ab.setDisplayHomeAsUpEnabled(true);
			// Position 0 is this screen; DropDownListenser returns false for it and starts
			// nothing, so selecting it here does not leave the page.
			ab.setListNavigationCallbacks(adapter, new DropDownListenser());
			ab.setSelectedNavigationItem(0);
			ab.setIcon(R.drawable.jwc_icon_home);
		}
	}

	/**
	 * With a usable cache the pages are built without network; when not logged in nothing happens;
	 * otherwise a request starts, or the network settings prompt is shown when offline.
	 */
	private void download() {
		if (courseJson.length() == 0
				|| courseJson.indexOf("ERROR") != -1) {
			if (username.indexOf("0b9838f3efc51c67") != -1) {
				// 未登录，没有个人课表
			} else {
				// 数据空,失败 或者 ERROR ，开始重新连接
				if (ConnectServer.isNetworkAvailable(mContext)) {
					// Guards against a second request when onResume runs again while the first
					// thread is still working.
					if (thread == null || !thread.isAlive()) {
						thread = new Jwc_Connect_Thread(mContext, handler, username,
								password);
						thread.start();
						// The dialog opened here is closed by whichever handler case the thread's
						// message reaches.
						showRequestDialog();
					}
				} else {
					ConnectServer.setNetwork(mContext);
				}
			}
		} else {
			// 已存
			if (!ispause) {
				initView();
				initListener();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				// 无任何响应
				Log.e("jwc kebiao json", courseJson);
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "个人课表网络无响应", Toast.LENGTH_LONG).show();
				break;
			case -1:
				// 服务器返回错误数据
				Log.e("jwc kebiao json", courseJson);
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "个人课表服务出错", Toast.LENGTH_LONG).show();
				break;

			case 0:
				// 连接出现异常
				Log.e("jwc kebiao json", courseJson);
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "个人课表联网出现异常", Toast.LENGTH_LONG).show();
				break;

			case 1:
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// thread is the instance created by the most recent download() or refresh; no new
				// one starts while it runs, so it is the one that posted this message.
				courseJson = thread.getLoginJson();
				// Success is judged only by the text containing "cname"; the real parse happens in
				// initListener, which swallows its own failures.
				if (courseJson.indexOf("cname") != -1) {
					// 解析成功
					System.out.println("thread()得到的courseJson:" + courseJson);
					// Once stored, the next onResume loads this text and download() takes the
					// cached branch with no network call.
					MyPreference.getInstance(getApplicationContext()).setJwcCourseData(
							courseJson);
					Toast.makeText(
							getApplicationContext(),
							"课表已保存，可左右滑动。点菜单键可以修改课表和再次创建快捷方式哟^ ^",
							Toast.LENGTH_LONG).show();
					// 显示课表并设置监听
					if (!ispause) {
						initView();
						initListener();
						// The shortcut prompt appears only after a fresh download, never when the
						// pages come from the cache.
						showSuggestion();
					}

				} else {
					if (courseJson.indexOf("wrong name or password!") != -1) {
						// 账号或密码已不正确
						Toast.makeText(getApplicationContext(),
								"亲是不是改了账号密码呢？重新登录试试吧", Toast.LENGTH_LONG).show();
					} else {
						// 解析失败
						Log.e("jwc kebiao json", courseJson);
						Toast.makeText(getApplicationContext(),
								"查询个人课表挂了，待会再试试吧", Toast.LENGTH_LONG)
								.show();

					}
				}
				break;
			}
		}
	};

	/**
	 * 进入建立好的课表
	 */
	private void initView() {
		// initListener uses viewPager, so this must run first or the adapter call throws and is
		// caught silently.
		viewPager = (ViewPager) findViewById(R.id.kb_vpager);
	}

	private void initListener() {
		try {
			// Expects an array of at least seven objects, Monday at index 0 through Sunday at 6; a
			// shorter array or non-JSON text throws, and the pager is left without an adapter.
			JSONArray arrayJson = new JSONArray(courseJson);
			JSONObject monday = arrayJson.getJSONObject(0);
			JSONObject tuesday = arrayJson.getJSONObject(1);
			JSONObject wednesday = arrayJson.getJSONObject(2);
			JSONObject thursday = arrayJson.getJSONObject(3);
			JSONObject friday = arrayJson.getJSONObject(4);
			JSONObject saturday = arrayJson.getJSONObject(5);
			JSONObject sunday = arrayJson.getJSONObject(6);
			view1 = Jwc_Kebiao_Fragment
					.newInstance(monday.toString(), this);
			view2 = Jwc_Kebiao_Fragment.newInstance(tuesday.toString(),
					this);
			view3 = Jwc_Kebiao_Fragment.newInstance(wednesday.toString(),
					this);
			view4 = Jwc_Kebiao_Fragment
					.newInstance(thursday.toString(), this);
			view5 = Jwc_Kebiao_Fragment.newInstance(friday.toString(),
					this);
			view6 = Jwc_Kebiao_Fragment.newInstance(
					saturday.toString(), this);
			view7 = Jwc_Kebiao_Fragment
					.newInstance(sunday.toString(), this);

			views = new ArrayList<Fragment>();
			views.add(view1);
			views.add(view2);
			views.add(view3);
			views.add(view4);
			views.add(view5);
			views.add(view6);
			views.add(view7);
			ArrayList<String> titleList = new ArrayList<String>();
			titleList.add("星期一");
			titleList.add("星期二");
			titleList.add("星期三");
			titleList.add("星期四");
			titleList.add("星期五");
			titleList.add("星期六");
			titleList.add("星期日");
			// Fragments and titles are passed in matching order, so page n gets the title at index
			// n.
			viewPager.setAdapter(new FragAdapterForKebiao(
					getSupportFragmentManager(), views, titleList));
			Date date = new Date();
			// On a Wednesday, DAY_OF_WEEK is 4, so w is 3 and weekDays[3] is "2", which opens page
			// 2, 星期三.
			int week = Integer.parseInt(getWeekOfDate(date));
			viewPager.setCurrentItem(week);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the page index as text; Sunday gives DAY_OF_WEEK 1, so w is 0 and the result is "6",
	 * the last page.
	 */
	String getWeekOfDate(Date dt) {
		// java方法返回是从星期日到星期六，故需要分别转化为0-6（星期一为0）
		String[] weekDays = { "6", "0", "1", "2", "3", "4", "5" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler is set only by the share menu item; the Weibo single-sign-on result is
		// passed on to it.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-read on every resume, so values stored while another screen was in front are used by
		// download().
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		password = MyPreference.getInstance(mContext).getJwcPassword();
		courseJson = MyPreference.getInstance(mContext).getJwcCourseData();
		System.out.println("onCreate()的courseJson:" + courseJson);
		ispause = false;
		Date d = new Date();
		Calendar c = Calendar.getInstance();

		c.setTime(d);

		JSONObject jsonOb;
		try {
			// If the static message is missing, isn't JSON, or lacks either key, the catch below
			// only prints the error and skips the week toast; download() still runs after it.
			jsonOb = new JSONObject(MyPreference.getInstance(mContext)
					.getStaticMessage());
			int jwc_kebiao_week = jsonOb.getInt("jwc_kebiao_week");
			String jwc_kebiao_week_toast = jsonOb
					.getString("jwc_kebiao_week_toast");
			// 教学周 = 本年周数 + 后台下发的偏移，星期日算作上一周
			if (c.get(Calendar.DAY_OF_WEEK) == 1) {
				// Example: with an offset of -8 and WEEK_OF_YEAR 12, a Tuesday gives week 4 and a
				// Sunday gives week 3.
				dsweek = c.get(Calendar.WEEK_OF_YEAR) + jwc_kebiao_week - 1;
			} else {
				dsweek = c.get(Calendar.WEEK_OF_YEAR) + jwc_kebiao_week;
			}
			Toast.makeText(mContext,
					"本周是第" + dsweek + "周 , " + jwc_kebiao_week_toast,
					Toast.LENGTH_SHORT).show();

		} catch (Exception e) {

			e.printStackTrace();
		}
		// Runs after the preference values are loaded, because download() decides from courseJson
		// and username.
		download();

	}

	@Override
	public void onPause() {
		super.onPause();
		ispause = true;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points to this instance, so a newer
		// instance's value is kept.
		if (mContext == this) {
			mContext = null;
		}
	}

	class DropDownListenser implements ActionBar.OnNavigationListener {
		String[] listNames = getResources().getStringArray(R.array.office_function);

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			boolean isClickNavigation = true;
			// Positions 1 to 4 open other screens; 0 and any other index return false and start
			// nothing.
			if (itemPosition == 2) {
				Intent i = new Intent(getApplicationContext(),
						JwcTeacherActivity.class);
				startActivity(i);
			} else if (itemPosition == 1) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Chengji_Activity.class);
				startActivity(i);
			} else if (itemPosition == 3) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_ClassCourse_Activity.class);
				startActivity(i);
			} else if (itemPosition == 4) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Zixishi_Activty.class);
				startActivity(i);

			} else {
				isClickNavigation = false;
			}
			return isClickNavigation;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		boolean result = false;
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		Intent i = getIntent();
		// Shortcut launches carry the ACTION_MAIN set in createDeskShortCut, so they take this
		// branch and get only the superclass menu.
		if (i.getAction() != null) {
			// 从快捷方式启动
			result = super.onCreateOptionsMenu(menu);

		} else {
			// Logged-out users get the login menu; logged-in users get the refresh menu.
			if (username.indexOf("0b9838f3efc51c67") != -1) {
				// 没登录
				getSupportMenuInflater().inflate(R.menu.office_menu, menu);

			} else {
				// 登录
				getSupportMenuInflater().inflate(R.menu.jwc_refresh_menu, menu);

			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean isSelectItem = true;

		switch (item.getItemId()) {
		case R.id.menu_login:
			// 进入登录
			Intent i = new Intent(this, JwcLoginActivity.class);
			startActivity(i);

			break;
		case R.id.kebiao_kuaijie:
			createDeskShortCut();

			break;
		case R.id.menu_share:
			// 分享给朋友
			Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
					"http://www.campus-portal.example");
			mSsoHandler = new SsoHandler(this, mWeibo);
			ShareComponent sc = new ShareComponent(
					this,
					"我正在使用掌上理工大,推荐一下!http://app.campus-portal.example/",
					mSsoHandler);
			sc.share2Weibo();
			break;
		case R.id.menu_relogin:
			// 重新登录
			Intent inten = new Intent(this, JwcLoginActivity.class);
			startActivity(inten);
			break;

		case R.id.menu_refresh:
			// 刷新课表 登录下连接服务器。更新个人课表
			if (ConnectServer.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "刷新课表ing，看看有没有新课呢...", Toast.LENGTH_SHORT)
						.show();
				if (thread == null || !thread.isAlive()) {
					thread = new Jwc_Connect_Thread(mContext, handler, username,
							password);
					thread.start();
					showRequestDialog();
				}
			} else {
				ConnectServer.setNetwork(mContext);
			}
			break;
		case android.R.id.home:
			Intent in;
			// The "enterFrom" extra picks the screen to return to; any other value, or none, goes
			// to the academic-office index.
			if ("BusSquare".equals(getIntent().getStringExtra("enterFrom"))) {
				// 创建意图对象
				in = new Intent(this, BusSquare.class);

			} else {
				// 创建意图对象
				in = new Intent(this, Jwc_Index_Activity.class);
			}
			// CLEAR_TOP returns to an existing instance of the target and drops the activities
			// above it, rather than stacking a new copy.
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			break;

		default:
			isSelectItem = super.onOptionsItemSelected(item);
			break;
		}
		return isSelectItem;
	}

	private void showRequestDialog() {
		// Closes any earlier dialog first, so mDialog always holds the one that dismissDialog will
		// close.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("正在查询...");
		mDialog.show();

	}

	private void showSuggestion() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");

			builder.setMessage("课表下载成功,是否添加到桌面快捷方式方便查看?");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							createDeskShortCut();
						}
					});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.create().show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 点击手机回退键
	 */
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back is always consumed by returning true; the other keys return false.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			if (getIntent().getAction() != null) {
				// 从快捷方式进入课表
				finish();
			} else if ("BusSquare".equals(getIntent().getStringExtra(
					"enterFrom"))) {
				// 创建意图对象
				intent = new Intent(this, BusSquare.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else // 从教务处(主界面)进入课表
			{
				// 创建意图对象
				intent = new Intent(this, Jwc_Index_Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		} else {
			return false;
		}
		return true;
	}

	/**
	 * Asks the launcher, by broadcast, to add an icon that reopens this activity; the success
	 * toast is shown right after sending, whatever the launcher does.
	 */
	public void createDeskShortCut() {
		Log.i("coder", "------createShortCut--------");
		// 创建快捷方式的Intent

		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 需要显示的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "我的课表");

		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.kebiao_logo_96);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// 快捷方式的动作
		Intent grkb = new Intent(getApplicationContext(),
				Jwc_Kebiao_Activity.class);
		// ACTION_MAIN is what makes onCreate, onCreateOptionsMenu and onKeyDown treat the launch
		// as coming from the shortcut.
		grkb.setAction(Intent.ACTION_MAIN);
		grkb.addCategory(Intent.CATEGORY_LAUNCHER);
		grkb.putExtra("isShortCut", true);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, grkb);
		sendBroadcast(shortcutIntent);
		Toast.makeText(mContext, "创建成功", Toast.LENGTH_SHORT).show();
		MobclickAgent.onEvent(this, "shortcut_kebiao");

	}

}
