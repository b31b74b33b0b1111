/*
 * Looks up a class timetable by class name and shows it as seven day pages. A click checks the
 * input and the login state, then starts a Jwc_Connect_Thread with a bjkb.jsp query built from the
 * stored credentials, the term and the class name. The thread posts to requestHandler, which
 * passes messages on to handler only while it is still the current one. handler reads the raw
 * response text and either shows a toast or calls initView, which splits the timetable array into
 * day fragments for the ViewPager. courseTJson, thread, mDialog and ispause are shared between
 * these steps, and the term comes from a stored JSON message with a default if that fails to
 * parse.
 */
package com.torberia.jwc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;
import com.torberia.adapter.FragAdapter;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;
import com.torberia.share.ShareComponent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.mainlogin.JwcLoginActivity;

public class Jwc_ClassCourse_Activity extends SherlockFragmentActivity
		implements View.OnClickListener {
	/**
	 * Last raw response, read from the thread in handler and parsed again by initView.
	 */
	private String courseTJson = "";
	private Fragment view1, view2, view3, view4, view5, view6, view7;
	private ViewPager viewPager;
	private PagerTitleStrip pagerTitleStrip;
	private List<Fragment> views;
	private Button sButton;
	private EditText editx;
	/**
	 * Default term, replaced in onCreate by the stored value when that parses.
	 */
	private String username, jwc_bjkb_jskb_xnxq = "2013-2014-1";
	private String password;
	private ArrayList<String> titleList;
	private Context mContext;
	private Jwc_Connect_Thread thread;
	private Handler requestHandler;
	private Dialog mDialog;
	/**
	 * Set in onPause and cleared in onResume so handler does not build pages while the screen is
	 * paused.
	 */
	boolean ispause = false;
	private ActionBar mActionBar;

	/** 管理SSO授权 */
	SsoHandler mSsoHandler;

	/**
	 * msg.what 1 carries a response to inspect; -1, -2 and 0 are service, no-response and
	 * exception failures, and each case closes the progress dialog before its toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1:
					courseTJson = "";
					courseTJson = thread.getLoginJson();
					// The credential-error text is checked first, so such a response is never
					// searched for the other markers or parsed.
					if (courseTJson.indexOf("wrong name or password!") != -1) {
						dismissDialog();
						Toast.makeText(getApplicationContext(), "亲是不是改了账号密码呢？重新登录试试吧", Toast.LENGTH_LONG).show();
					} else {
						System.out.println("thread()得到的courseJson:" + courseTJson);
						dismissDialog();
						// Only a response containing the "Details" key builds pages; any other
						// text that is not a known marker falls through to the network-error
						// toast.
						if (courseTJson.indexOf("没有该老师") != -1) {
							Toast.makeText(getApplicationContext(),
									"本学期搜不到这个老师的课呢，换个老师试试吧", Toast.LENGTH_LONG)
									.show();
						} else if (courseTJson.indexOf("Details") != -1) {
							// While paused the response stays in courseTJson but no pages are
							// built from it.
							if (!ispause)
								initView();
						} else {
							Toast.makeText(getApplicationContext(),
									"班级课表查询出错，请检查网络",Toast.LENGTH_LONG).show();
						}
					}
					break;
				case -1:
					dismissDialog();
					Toast.makeText(getApplicationContext(), "班级课表服务出错",
							Toast.LENGTH_LONG).show();
					break;
				case -2:
					dismissDialog();
					Toast.makeText(getApplicationContext(), "班级课表网络无响应",
							Toast.LENGTH_LONG).show();
					break;
				case 0:
					dismissDialog();
					Toast.makeText(getApplicationContext(), "班级课表查询出现异常",
							Toast.LENGTH_LONG).show();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);

		setContentView(R.layout.jwc_bjkb);
		setTitle("教务处");
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.office_function,
				android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.jwc_teacher_spinner_textview);
		mActionBar.setListNavigationCallbacks(adapter, new DropDownListenser());
		// Index 3 is this screen's entry; DropDownListenser returns false for 3, so selecting it
		// here starts no other activity.
		mActionBar.setSelectedNavigationItem(3);
		mActionBar.setIcon(R.drawable.jwc_icon_home);
		sButton = (Button) findViewById(R.id.search_bjkb);
		sButton.setOnClickListener(this);
		mContext = this;
		// Credentials are read again in onResume so a login done on another screen is used by the
		// next query.
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		password = MyPreference.getInstance(mContext).getJwcPassword();
		editx = (EditText) findViewById(R.id.bjkb_edit);
		// Only JSONException is caught; on it the term falls back to the default.
		try {
			jwc_bjkb_jskb_xnxq = new JSONObject(MyPreference.getInstance(mContext).getStaticMessage()).getString("jwc_bjkb_jskb_xnxq");
		} catch (JSONException e1) {
			e1.printStackTrace();
			jwc_bjkb_jskb_xnxq="2013-2014-1";
		}
	}

	
	/**
	 * Clearing the field makes repeated calls harmless, which handler relies on since every branch
	 * calls this.
	 */
	public void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void initView() {
		titleList = new ArrayList<String>();
		titleList.add("星期一");
		titleList.add("星期二");
		titleList.add("星期三");
		titleList.add("星期四");
		titleList.add("星期五");
		titleList.add("星期六");
		titleList.add("星期日");
		viewPager = (ViewPager) findViewById(R.id.bjkb_vPager);
		pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.bjkb_pstrip);
		// Expects at least seven objects in the array; index 0 to 6 pair with Monday to Sunday in
		// titleList. If parsing throws, the view fields keep what they held before, null on the
		// first query, and are still added below.
		try {
			JSONArray arrayJson = new JSONObject(courseTJson)
					.getJSONObject("Details").getJSONArray("课表");
			JSONObject e1 = arrayJson.getJSONObject(0);
			JSONObject e2 = arrayJson.getJSONObject(1);
			JSONObject e3 = arrayJson.getJSONObject(2);
			JSONObject e4 = arrayJson.getJSONObject(3);
			JSONObject e5 = arrayJson.getJSONObject(4);
			JSONObject e6 = arrayJson.getJSONObject(5);
			JSONObject e7 = arrayJson.getJSONObject(6);

			view1 = Jwc_Kebiao_Fragment.newInstance(e1.toString());
			view2 = Jwc_Kebiao_Fragment.newInstance(e2.toString());
			view3 = Jwc_Kebiao_Fragment.newInstance(e3.toString());
			view4 = Jwc_Kebiao_Fragment.newInstance(e4.toString());
			view5 = Jwc_Kebiao_Fragment.newInstance(e5.toString());
			view6 = Jwc_Kebiao_Fragment.newInstance(e6.toString());
			view7 = Jwc_Kebiao_Fragment.newInstance(e7.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		views = new ArrayList<Fragment>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);
		views.add(view7);
		// The adapter pairs each fragment with the title at the same index, so both lists must
		// stay in the same order.
		viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(), views,
				titleList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_bjkb:
			// Checks run in order: empty class name, then a username containing the fixed marker,
			// which is treated as not logged in, the same test onCreateOptionsMenu uses to choose
			// its menu.
			if (editx.getText().length() == 0) {
				Toast.makeText(getApplicationContext(), "你想查哪个班级呢", Toast.LENGTH_SHORT).show();
			} else if (username.indexOf("0b9838f3efc51c67") != -1) {
				Toast.makeText(getApplicationContext(),
						"点击右上角的人物按钮登录后才能查询哦！", Toast.LENGTH_LONG).show();
			} else {
				if (ConnectServer.isNetworkAvailable(mContext)) {
					showRequestDialog();
					// A new handler is made on each search; because only the instance still stored
					// in requestHandler forwards, messages from an earlier thread whose handler
					// was replaced are dropped.
					requestHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (this == requestHandler)
								handler.handleMessage(msg);
						}
					};
					// The class name is URL-encoded so a value such as "class 1" is sent as
					// "class+1"; the other parts go in as stored.
					thread = new Jwc_Connect_Thread(mContext, requestHandler,
							"bjkb.jsp?username=" + username + "&password="
									+ password + "&xnxq="+jwc_bjkb_jskb_xnxq+"&bjmc="
									+ URLEncoder.encode(editx.getText().toString()));
					thread.start();
				} else {
					// With no network no dialog is shown and no thread starts.
					ConnectServer.setNetwork(mContext);
				}
			}
		}
	}

	/**
	 * Any dialog still open is closed first so only one is tracked in mDialog.
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("正在查询...");
		mDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (username.indexOf("0b9838f3efc51c67") != -1) {
			getSupportMenuInflater().inflate(R.menu.office_menu, menu);
		} else {
			getSupportMenuInflater().inflate(R.menu.menu, menu);
		}
		return true;
	}

	/** 使用SSO授权必须添加如下代码 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mSsoHandler exists only after the share menu item ran, so an authorization result before
		// that is not forwarded.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back opens Jwc_Index_Activity with CLEAR_TOP, removing the activities above it instead
		// of only finishing this one.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, Jwc_Index_Activity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(KeyCode, event);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		password = MyPreference.getInstance(mContext).getJwcPassword();
		ispause = false;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ispause = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent i = new Intent(this, Jwc_Index_Activity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		case R.id.menu_share:
			// Kept in the field so onActivityResult can hand the authorization result back to it.
			mSsoHandler = new SsoHandler(Jwc_ClassCourse_Activity.this,
					Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.campus-app.example"));
			ShareComponent sc = new ShareComponent(
					Jwc_ClassCourse_Activity.this, "我正在使用掌上理工大,推荐一下!http://app.campus-app.example/",
					mSsoHandler);
			sc.share2Weibo();
			return true;
		case R.id.menu_login:
			Intent i1 = new Intent(this, JwcLoginActivity.class);
			startActivity(i1);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	class DropDownListenser implements ActionBar.OnNavigationListener {
		String[] listNames = getResources().getStringArray(
				R.array.office_function);

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			// Positions 0, 1, 2 and 4 open the other office screens; 3 and any other position
			// return false and stay here.
			if (itemPosition == 0) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Kebiao_Activity.class);
				startActivity(i);
				return true;
			} else if (itemPosition == 1) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Chengji_Activity.class);
				startActivity(i);
				return true;
			} else if (itemPosition == 2) {
				Intent i = new Intent(getApplicationContext(),
						JwcTeacherActivity.class);
				startActivity(i);
				return true;
			}else if (itemPosition == 4) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Zixishi_Activty.class);
				startActivity(i);
				return true;
			}
			return false;
		}
	}
}
