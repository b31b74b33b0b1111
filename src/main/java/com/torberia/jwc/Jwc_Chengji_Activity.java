/*
 * Shows a student's scores as eight ViewPager pages, one per term, taken from a JSON string cached
 * in MyPreference or, when that cache is empty or holds "ERROR", fetched by a Jwc_Connect_Thread
 * that reports back through the Handler. onResume reloads the login name, password and cached
 * JSON, then calls download. download either builds the pages at once with initView, or shows a
 * progress dialog and starts the thread. When the reply contains "成绩", Handler case 1 saves it to
 * the cache and rebuilds the pages unless the activity is paused. A gesture lock key kept in
 * ScoreCache gates entry in onCreate unless the static PassIsRight is true on entry, and the home
 * item and back key route to BusSquare or Jwc_Index_Activity depending on the "enterFrom" extra.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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
import com.torberia.grades.util.ScoreCache;
import com.torberia.main.BusSquare;
import com.torberia.share.ShareComponent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.mainlogin.JwcLoginActivity;
import com.torberia.grades.lock.LockSetupActivity;

public class Jwc_Chengji_Activity extends SherlockFragmentActivity {

	/**
	 * Set only by the share menu item; onActivityResult forwards results to it and checks for null
	 * because it stays unset until sharing.
	 */
	SsoHandler mSsoHandler;
	/**
	 * The score JSON for this screen; "" means nothing cached. The failure branches of the Handler
	 * only log it, so it still holds whatever onResume loaded.
	 */
	String json = "";
	Spinner sp2;
	ArrayAdapter<CharSequence> spAdapter2;
	private Dialog mDialog;
	/**
	 * onCreate reads it and then resets it to false, so a true value lets just one creation skip
	 * the lock screen.
	 */
	public static boolean PassIsRight = false;

	// 分别为用户名(id)和密码
	private String username = FREE_USER_ID;
	private String password = "";

	// 是否处于暂停状态
	boolean ispause = false;

	/**
	 * Compared with indexOf against the stored login name; any name containing it is treated as
	 * not logged in, so download never fetches and the menu shows office_menu.
	 */
	private static final String FREE_USER_ID = "0b9838f3efc51c67";

	ActionBar ab;

	/**
	 * Replaced on each getscore call; Handler case 1 reads the reply from it.
	 */
	private Jwc_Connect_Thread thread;

	// 上下文
	private Context mContext;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 网络连接失败
				Log.e("jwc chengji json", json);
				dismissDialog();
				Toast.makeText(getApplicationContext(), "成绩查询网络连接失败",
						Toast.LENGTH_LONG).show();
				System.gc();
				break;
			case -2:// 网络无响应
				Log.e("jwc chengji json", json);
				dismissDialog();
				Toast.makeText(getApplicationContext(), "成绩查询网络无响应",
						Toast.LENGTH_LONG).show();
				System.gc();
				break;
			case 0:// 异常状况
				Log.e("jwc chengji json", json);
				dismissDialog();
				Toast.makeText(getApplicationContext(), "成绩查询网络异常",
						Toast.LENGTH_LONG).show();
				System.gc();
				break;
			case 1:// 连接成功
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				json = thread.getLoginJson();
				// A reply counts as score data only when it contains "成绩". It is saved before
				// drawing, so a later onResume shows it without going online.
				if (json.indexOf("成绩") != -1) {
					System.out.println("thread()'s json:" + json);
					MyPreference.getInstance(mContext).setJwcScoreData(json);
					Toast.makeText(getApplicationContext(),
							"恭喜亲，成功保存到本地了哦", Toast.LENGTH_LONG).show();
					// While paused, no views are built; the next onResume reloads the saved JSON
					// and download calls initView then.
					if (!ispause) {
						initView();
						showSuggest();
					}
				} else {// 登录失败
					if (json.indexOf("wrong name or password!") != -1) {
						Toast.makeText(getApplicationContext(),
								"用户名或密码错误哦亲！重新登录试试", Toast.LENGTH_LONG)
								.show();
					} else {
						Log.e("jwc chengji json", json);
						Toast.makeText(getApplicationContext(),
								"成绩查询联网出现异常", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		
		mContext = this;
		
		// If the lookup throws, username keeps FREE_USER_ID.
		try{
			username = MyPreference.getInstance(mContext).getJwcLoginName();
			}catch (Exception e) {
				e.printStackTrace();
			} 
		
		//是否需要手势密码解锁
		if(!Jwc_Chengji_Activity.PassIsRight){
			dbHelper = new ScoreCache(mContext);
			// The gesture key that LockSetupActivity stores in ScoreCache; "" when no lock is set.
			// The same test selects the prompt and the menu.
			if(!dbHelper.getLockKey().equals("")){//是否设置了锁
				// The lock screen is pushed on top, while this activity goes on creating its own
				// views underneath.
				Intent intent = new Intent(this, LockActivity.class);
				startActivity(intent);
			}
	    }
		Jwc_Chengji_Activity.PassIsRight  = false;
		
		setContentView(R.layout.jwc_chengji_vp);

		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		ab.setTitle("教务处");
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.office_function,
				android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.jwc_teacher_spinner_textview);
		ab.setListNavigationCallbacks(adapter, new DropDownListenser());
		// Item 1 is this screen; DropDownListenser treats it as unhandled, so selecting it starts
		// nothing.
		ab.setSelectedNavigationItem(1);
		ab.setIcon(R.drawable.jwc_icon_home);
	}
	
	/**
	 * Called only from Handler case 1, so the offer to set a gesture lock appears after every
	 * successful fetch for as long as no lock key is stored.
	 */
	public void showSuggest(){
		/**
		 * 如果手势密码未设置，提示用户设置密码
		 */
		mContext = this;
		dbHelper = new ScoreCache(mContext);
		if(dbHelper.getLockKey().equals("")){//是否设置了锁
			//未设置手势密码
			AlertDialog ad = new AlertDialog.Builder(this).setTitle("提示！")
					.setMessage("是否设置手势查看密码？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							createMima();
						}
					})
					.setNegativeButton("取消", null)
					.create();
			if(!ad.isShowing()){
				ad.show();
			}
		}
	}
	
	/**
	 * Reached both from the suggestion dialog and from the chengji_mima menu item.
	 */
	public void createMima(){
		Intent intent = new Intent(this, LockSetupActivity.class);
		startActivity(intent);
	}

	private void download() {
		// Example: json "" with a logged-in name and a network starts a fetch. json "" with a name
		// containing FREE_USER_ID does nothing, and the pager stays empty.
		if (json.length() == 0 || json.indexOf("ERROR") != -1) {
			// 本地没有读取到数据，联网获取
			if (username.indexOf(FREE_USER_ID) == -1) {// 未选择免登陆
				if (ConnectServer.isNetworkAvailable(mContext)) {
					showRequestDialog();// 显示进度条
					getscore();// 连接服务器
				} else {
					// Without a network, control passes to ConnectServer.setNetwork and no fetch
					// is started.
					ConnectServer.setNetwork(mContext);
				}
			}
		} else {// 本地读取到数据
			initView();
		}
	}
	
	/**
	 * 取消对话框显示.
	 */
	public void dismissDialog() {		
		// Because the finally block nulls mDialog, repeat calls do nothing. An
		// IllegalArgumentException from dismiss is swallowed.
		if (mDialog != null) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				mDialog = null;
			}
		}
	}

	/**
	 * Starts a new worker on each call, built from the current username and password, with the two
	 * trailing strings left empty.
	 */
	public void getscore() {
		Log.i("wangluo", "getinfo");
		Toast.makeText(mContext, "请耐心等候...", Toast.LENGTH_LONG).show();
		thread = new Jwc_Connect_Thread(mContext, handler, username, password,
				"", "");
		thread.start();
	}

	private ViewPager viewPager;
	private Fragment view0, view1, view2, view3, view4, view5, view6, view7;
	private ArrayList<Fragment> views;
	private ScoreCache dbHelper;

	/**
	 * Expects json to be an array of at least eight inner arrays, oldest term first. They are
	 * added in reverse, so page 0 holds index 7. Example with jwc_chengji_nn = 2014: page 0 is
	 * titled "2013-2014-2" and shows index 7, and page 7 is titled "2010-2011-1" and shows index
	 * 0.
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		try {
			// A JSONException anywhere, such as fewer than eight inner arrays or a bad static
			// message, skips setAdapter, and the pager keeps its earlier content.
			JSONArray jAr = new JSONArray(json);
			JSONArray da11 = jAr.getJSONArray(0);
			JSONArray da12 = jAr.getJSONArray(1);
			JSONArray da21 = jAr.getJSONArray(2);
			JSONArray da22 = jAr.getJSONArray(3);
			JSONArray da31 = jAr.getJSONArray(4);
			JSONArray da32 = jAr.getJSONArray(5);
			JSONArray da41 = jAr.getJSONArray(6);
			JSONArray da42 = jAr.getJSONArray(7);

			view0 = Jwc_Chengji_Fragment.newInstance(da42.toString());
			view1 = Jwc_Chengji_Fragment.newInstance(da41.toString());
			view2 = Jwc_Chengji_Fragment.newInstance(da32.toString());
			view3 = Jwc_Chengji_Fragment.newInstance(da31.toString());
			view4 = Jwc_Chengji_Fragment.newInstance(da22.toString());
			view5 = Jwc_Chengji_Fragment.newInstance(da21.toString());
			view6 = Jwc_Chengji_Fragment.newInstance(da12.toString());
			view7 = Jwc_Chengji_Fragment.newInstance(da11.toString());

			views = new ArrayList<Fragment>();
			views.add(view0);
			views.add(view1);
			views.add(view2);
			views.add(view3);
			views.add(view4);
			views.add(view5);
			views.add(view6);
			views.add(view7);

			ArrayList<String> titleList = new ArrayList<String>();
			
			JSONObject jsonOb = new JSONObject(MyPreference.getInstance(mContext).getStaticMessage());
			int nn = jsonOb.getInt("jwc_chengji_nn");
			titleList.add((nn - 1) + "-" + nn + "-2");
			titleList.add((nn - 1) + "-" + nn + "-1");
			titleList.add((nn - 2) + "-" + (nn - 1) + "-2");
			titleList.add((nn - 2) + "-" + (nn - 1) + "-1");
			titleList.add((nn - 3) + "-" + (nn - 2) + "-2");
			titleList.add((nn - 3) + "-" + (nn - 2) + "-1");
			titleList.add((nn - 4) + "-" + (nn - 3) + "-2");
			titleList.add((nn - 4) + "-" + (nn - 3) + "-1");

			viewPager.setAdapter(new FragAdapterForKebiao(
					getSupportFragmentManager(), views, titleList));
			// The opening page comes from the static message, not from the newest term.
			viewPager.setCurrentItem(jsonOb.getInt("jwc_chengji_setCurrentItem"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses one of three menus: office_menu for the FREE_USER_ID login, otherwise
	 * jwc_chengji_menu when no lock key is stored, or jwc_chengji_quxiao when one is.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {

		username = MyPreference.getInstance(mContext).getJwcLoginName();

		if (username.indexOf(FREE_USER_ID) != -1) {
			getSupportMenuInflater().inflate(R.menu.office_menu, menu);
		} else {
			mContext = this;
			username = MyPreference.getInstance(mContext).getJwcLoginName();
			
			dbHelper = new ScoreCache(mContext);

			if(dbHelper.getLockKey().equals("")){//是否设置了手势密码
				getSupportMenuInflater().inflate(R.menu.jwc_chengji_menu, menu);
			}else{
				getSupportMenuInflater().inflate(R.menu.jwc_chengji_quxiao, menu);
			}			
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent;
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance of the target in this task,
			// closing activities above it, rather than stacking another copy.
			if("BusSquare".equals(getIntent().getStringExtra("enterFrom"))){
				intent = new Intent(this, BusSquare.class);
			}else{
				intent = new Intent(this, Jwc_Index_Activity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Unlike download, refresh ignores the cache and does not check for FREE_USER_ID.
		case R.id.menu_refresh:
			if (ConnectServer.isNetworkAvailable(mContext)) {
				showRequestDialog();// 显示进度条
				getscore();// 连接服务器
			} else {
				ConnectServer.setNetwork(mContext);
			}
			break;
		case R.id.menu_relogin:
			Intent inten = new Intent(this, JwcLoginActivity.class);
			startActivity(inten);
			break;
		case R.id.menu_login:
			inten = new Intent(this, JwcLoginActivity.class);
			startActivity(inten);
			break;
		case R.id.menu_share:
			Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
					"http://www.campus.example");
			mSsoHandler = new SsoHandler(this, mWeibo);
			ShareComponent sc = new ShareComponent(this,
					"我正在使用掌上理工大,推荐一下,http://app.campus.example", mSsoHandler);
			sc.share2Weibo();
			break;		
		case R.id.chengji_mima:
			createMima();	
			break;
		case R.id.chengji_quxiao:
			mContext = this;
			username = MyPreference.getInstance(mContext).getJwcLoginName();
			dbHelper = new ScoreCache(mContext);
			// Removing the lock stores an empty key, which getLockKey later reads back as "no
			// lock".
			dbHelper.clearLockKey();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Maps list positions to sibling screens: 0 timetable, 2 teacher, 3 class course, 4 study
	 * rooms. Any other position, including this screen's 1, reports unhandled.
	 */
	class DropDownListenser implements ActionBar.OnNavigationListener {
		String listNames[] = getResources().getStringArray(
				R.array.office_function);

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			boolean handled = true;
			if (itemPosition == 2) {
				Intent i = new Intent(getApplicationContext(),
						JwcTeacherActivity.class);
				startActivity(i);
			} else if (itemPosition == 0) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Kebiao_Activity.class);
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
				handled = false;
			}
			return handled;
		}
	}

	/**
	 * Reloads credentials and cache on every resume, so changes made on the login screen take
	 * effect here. While the cache is empty this also starts a new fetch on each resume.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ispause = false;
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		password = MyPreference.getInstance(mContext).getJwcPassword();
		json = MyPreference.getInstance(mContext).getJwcScoreData();
		System.out.println("onCreate()'s json:" + json);
		download();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Read by the Handler so that a reply arriving while paused is saved but not drawn.
		ispause = true;
	}
	
	@Override  
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        if(mSsoHandler != null){
        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
        }
	}
	
	/**
	 * Dismisses any earlier dialog first, so at most one progress dialog is tracked in mDialog.
	 */
	private void showRequestDialog(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("请耐心等待...");
		mDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean result = false;
		if (KeyCode == KeyEvent.KEYCODE_BACK) { // 点击返回键
			Intent inten;
			if("BusSquare".equals(getIntent().getStringExtra("enterFrom"))){
				inten = new Intent(this, BusSquare.class);
			}else{
				inten = new Intent(this, Jwc_Index_Activity.class);
			}
			inten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(inten);
			result = true;
		}
		return result;
	}

	public void onStop(){
		super.onStop();
	}
}
