/*
 * Looks up the timetable of one classroom. The user picks a building and a room from two linked
 * spinners and presses the search button, and a Jwc_Connect_Thread requests classroom.jsp with the
 * stored credentials. The thread reports back through the handler with a message code. On success
 * the handler reads the reply kept by the thread, and initView splits its seven day entries into
 * fragments shown in a ViewPager under weekday titles. The selections live in str1 and str2, the
 * progress dialog in mDialog, and ispause keeps the pager from being built while the activity is
 * paused.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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

/**
 * 
 * @ClassName: Jwc_Zixishi_Activty
 * @Description: 自习室查询
 * 
 */
public class Jwc_Zixishi_Activty extends SherlockFragmentActivity implements View.OnClickListener{
	/**
	 * Set in onClick just before start; when a message arrives, the handler reads the reply from
	 * whatever thread is stored here, which is the one started last.
	 */
	private Jwc_Connect_Thread thread;
	/**
	 * courseTJson holds the raw reply of the last query, filled in by the handler and parsed by
	 * initView. The credentials are read from MyPreference in onCreate and again in onResume.
	 */
	private String courseTJson = "",username,password;
	private ActionBar mActionBar;
	private Context mContext;
	/**
	 * Progress dialog shown while a query runs; it is null whenever none is showing, and both
	 * dismissDialog and showRequestDialog test that.
	 */
	private Dialog mDialog;
	private PagerTitleStrip pagerTitleStrip;
	private ViewPager viewPager;
	private ArrayList<String> titleList;
	private Button sButton;
	private List<Fragment> views;
	private Fragment view1,view2,view3,view4,view5,view6,view7;
	private Spinner jiaoxuelouSpinner,jiaoshiSpinner;
	private String[] jiaoxuelou;
	/**
	 * One row of room names per building. Row i must line up with entry i of jiaoxuelou, because
	 * the building spinner's position indexes straight into this array.
	 */
	private String[][] jiaoshi;
	private ArrayAdapter<String> jxlAdapter = null;
	private ArrayAdapter<String> jsAdapter = null;
	/**
	 * Building and room used by the search until the spinners report a selection; onClick refuses
	 * to search when either is empty.
	 */
	private String str1="新1",str2="新1-101";
	
	/**
	 * True between onPause and onResume; a successful reply that arrives in that window closes the
	 * dialog but leaves the pager unbuilt.
	 */
	boolean ispause = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics setup: error reporting and fetching of online settings.
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);

		setContentView(R.layout.jwc_zixishi);
		setTitle("教务处");
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		// List mode shows the office_function array as a drop-down in the action bar, and
		// DropDownListenser handles the picks.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.office_function,
				android.R.layout.simple_spinner_dropdown_item);
		adapter.setDropDownViewResource(R.layout.jwc_teacher_spinner_textview);
		mActionBar.setListNavigationCallbacks(adapter,
				new DropDownListenser());
		// Position 4 is preselected to stand for this screen; DropDownListenser starts nothing for
		// any position from 4 up.
		mActionBar.setSelectedNavigationItem(4);
		mActionBar.setIcon(R.drawable.jwc_icon_home);
		
		sButton = (Button) findViewById(R.id.search_zxs);
		sButton.setOnClickListener(this);
		mContext = this;

		
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		password = MyPreference.getInstance(mContext).getJwcPassword();
		
		jiaoxuelou=getResources().getStringArray(R.array.jiaoxuelou);
		// Order matters: row i holds the rooms of the i-th building. For example, picking building
		// position 0 fills the room spinner from R.array.xin1.
		jiaoshi=new String[][]{
				getResources().getStringArray(R.array.xin1),
				getResources().getStringArray(R.array.xin2),
				getResources().getStringArray(R.array.xin3),
				getResources().getStringArray(R.array.xin4),
				getResources().getStringArray(R.array.jian1),
				getResources().getStringArray(R.array.jian3),
				getResources().getStringArray(R.array.jian4),
				getResources().getStringArray(R.array.jianzhu),
				getResources().getStringArray(R.array.dongjiao),	
				getResources().getStringArray(R.array.fensan),	
				getResources().getStringArray(R.array.hangyun),	
				getResources().getStringArray(R.array.jiao1),
				getResources().getStringArray(R.array.jiao4),
				getResources().getStringArray(R.array.peilou),
				getResources().getStringArray(R.array.qiyuan),
				getResources().getStringArray(R.array.zhulou),
				
		};
		setSpinner();
		
	}
	/**
	 * Binds the building spinner to jiaoxuelou and the room spinner to the first building's rooms,
	 * then links them so that choosing a building swaps in that building's room list.
	 */
	private void setSpinner(){
		jiaoxuelouSpinner=(Spinner)findViewById(R.id.zxs_jxl);
		jiaoshiSpinner=(Spinner)findViewById(R.id.zxs_js);
		jxlAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,jiaoxuelou);
		jiaoxuelouSpinner.setAdapter(jxlAdapter);  
		jiaoxuelouSpinner.setSelection(0, true);	 	
		jsAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,jiaoshi[0]);
		jiaoshiSpinner.setAdapter(jsAdapter);  
		jiaoshiSpinner.setSelection(0, true);	 
		
		jiaoxuelouSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// jsAdapter is replaced as well as the spinner's adapter, because the room
				// listener looks up items in jsAdapter by position.
				str1=jxlAdapter.getItem(position);
				jsAdapter=new ArrayAdapter<String>(Jwc_Zixishi_Activty.this,android.R.layout.simple_spinner_item,jiaoshi[position]);
				jiaoshiSpinner.setAdapter(jsAdapter);  
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		jiaoshiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is relative to the current building's room list, hence the lookup
				// in jsAdapter.
				str2=jsAdapter.getItem(position).toString();
			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0: {
					dismissDialog();
					Toast.makeText(getApplicationContext(), "自习室课表查询出现异常",
							Toast.LENGTH_LONG).show();
				}
					break;
				case 1: {
					// Reset before reading, so the checks below never see the previous query's
					// text.
					courseTJson = "";
					courseTJson = thread.getLoginJson();

					// The raw text is tested in order: first the rejected-credentials marker, then
					// the not-found text, then the presence of a Details key. Only the last case
					// leads to initView, and only while the activity is not paused.
					if (courseTJson.indexOf("wrong name or password!") != -1) {
						dismissDialog();
						Toast.makeText(getApplicationContext(),
								"亲是不是改了账号密码呢？重新登录试试吧", Toast.LENGTH_LONG)
								.show();
					} else {
						System.out.println("thread()得到的courseJson:"+courseTJson);
						dismissDialog();
						if(courseTJson.indexOf("没有该老师")!=-1){
							Toast.makeText(getApplicationContext(), "本学期搜不到这个老师的课呢，换个老师试试吧",
									Toast.LENGTH_LONG).show();
						}else{
							if (courseTJson.indexOf("Details") != -1) {
								if(!ispause){
									initView();
								}		
							} else {
								Toast.makeText(getApplicationContext(),
										"自习室课表查询出错，请检查网络", Toast.LENGTH_LONG)
										.show();
							}	
						}
					}
				}
					break;
				case -1: {
					dismissDialog();
					Toast.makeText(getApplicationContext(), "自习室课表服务出错",
							Toast.LENGTH_LONG).show();
				}
					break;
				case -2: {
					dismissDialog();
					Toast.makeText(getApplicationContext(), "自习室课表网络无响应,待会再试试吧",
							Toast.LENGTH_LONG).show();
				}
					break;
				}
			} catch (Exception e) {
				// Exceptions are printed and swallowed, so a malformed reply cannot crash the main
				// thread.
				e.printStackTrace();
			}
		}
	};
	public void dismissDialog() {
		// Does nothing when no dialog is showing, so every handler branch can call it without
		// checking.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
//初始化fragment，并将七个fragment实例装入list中以传入viewpager
	private void initView() {
		// Title i labels page i, which comes from element i of the 课表 array: index 0 is Monday and
		// index 6 is Sunday.
		titleList = new ArrayList<String>();
		titleList.add("星期一");
		titleList.add("星期二");
		titleList.add("星期三");
		titleList.add("星期四");
		titleList.add("星期五");
		titleList.add("星期六");
		titleList.add("星期日");
		viewPager = (ViewPager) findViewById(R.id.zixishi_vPager);
		pagerTitleStrip = (PagerTitleStrip) findViewById(R.id.zixishi_pstrip);
		try {
			// Expects an object with Details, then 课表, holding an array of at least seven day
			// objects. Each day object is passed as its JSON text to
			// Jwc_Kebiao_Fragment.newInstance.
			JSONObject json = new JSONObject(courseTJson);
			JSONArray s = json.getJSONObject("Details").getJSONArray("课表");
			JSONObject monday = s.getJSONObject(0);
			JSONObject tuesday = s.getJSONObject(1);
			JSONObject wednesday = s.getJSONObject(2);
			JSONObject thursday = s.getJSONObject(3);
			JSONObject friday = s.getJSONObject(4);
			JSONObject saturday = s.getJSONObject(5);
			JSONObject sunday = s.getJSONObject(6);
			view1 = Jwc_Kebiao_Fragment.newInstance(monday.toString());
			view2 = Jwc_Kebiao_Fragment.newInstance(tuesday.toString());
			view3 = Jwc_Kebiao_Fragment.newInstance(wednesday.toString());
			view4 = Jwc_Kebiao_Fragment.newInstance(thursday.toString());
			view5 = Jwc_Kebiao_Fragment.newInstance(friday.toString());
			view6 = Jwc_Kebiao_Fragment.newInstance(saturday.toString());
			view7 = Jwc_Kebiao_Fragment.newInstance(sunday.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All seven fields are added whatever the parse outcome; a field that was not assigned
		// keeps its earlier value.
		views = new ArrayList<Fragment>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);
		views.add(view7);
		// A new adapter replaces the old one on each successful search.
		viewPager.setAdapter(new FragAdapter(getSupportFragmentManager(),
				views, titleList));
	}
	//按钮监听事件
	@Override
	public void onClick(View v) {
		// Only the search button is handled. With an empty selection the user is prompted to pick
		// a room. If the stored login name contains the fixed marker string, a login prompt is
		// shown. Otherwise, when a network is available, the dialog is shown and the query thread
		// is started; without one, ConnectServer.setNetwork is called.
		switch(v.getId()){
		case R.id.search_zxs:
			if(str1.equals("")||str2.equals("")){
				Toast.makeText(getApplicationContext(), "你想查哪个教室呢", Toast.LENGTH_SHORT).show();
			}else{
				if (username.indexOf("0b9838f3efc51c67")!=-1) {
					Toast.makeText(getApplicationContext(), "点击右上角的人物按钮登录后才能查询哦！", Toast.LENGTH_LONG)
							.show();
				}else{
					if (ConnectServer.isNetworkAvailable(mContext)) {
						showRequestDialog();
						// The building and room names are URL-encoded before they go into the
						// query string; the username and password are appended as stored.
						thread = new Jwc_Connect_Thread(mContext, handler,"classroom.jsp?username="+username+"&password="+password+"&building="+ URLEncoder.encode(str1)+"&classroom="+URLEncoder.encode(str2));
						thread.start();
					} else {
						ConnectServer.setNetwork(mContext);
					}
				}
			}
		}
	}
	/**
	 * @Description: 显示提示面版
	 */
	private void showRequestDialog() {
		// Closes any earlier dialog first, so repeated searches do not stack dialogs and mDialog
		// always refers to the visible one.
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
		if (username.indexOf("0b9838f3efc51c67")!=-1) {
			// Uses the same marker test as onClick to choose between office_menu and menu. The
			// framework builds the options menu once unless it is invalidated, so the choice
			// reflects the login name at that moment.
			getSupportMenuInflater().inflate(R.menu.office_menu, menu);
		} else
			getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	/**
	 * Set when the share item is chosen, so that onActivityResult can pass the Weibo SSO result
	 * back to it; null before then.
	 */
	SsoHandler mSsoHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean flag = false;
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			flag = true;
			// Back opens the index screen with CLEAR_TOP instead of returning to the previous
			// screen; if an index instance already exists, the activities above it are finished.
			Intent intent = new Intent(this, Jwc_Index_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			flag = super.onKeyDown(KeyCode, event);
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reread so that a login done in JwcLoginActivity takes effect for the next search.
		username = MyPreference.getInstance(mContext).getJwcLoginName();
		password = MyPreference.getInstance(mContext).getJwcPassword();
		ispause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ispause = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, Jwc_Index_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_share:
			// 授权微博指针
			Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
					"http://www.campusnews.example");
			// ssohandler指针
			mSsoHandler = new SsoHandler(this, mWeibo);
			// 调用微博分享，传Activity指针，分享
			ShareComponent sc = new ShareComponent(this,
					"我正在使用掌上理工大,推荐一下!http://app.campusnews.example/", mSsoHandler);
			sc.share2Weibo();
			break;
		case R.id.menu_login:
			Intent i = new Intent(this, JwcLoginActivity.class);
			startActivity(i);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	class DropDownListenser implements ActionBar.OnNavigationListener {
		String[] listNames = getResources().getStringArray(R.array.office_function);

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			boolean flag = true;
			// Positions 0 to 3 start sibling screens. Every other position, including 4 for this
			// screen, returns false.
			if (itemPosition == 0) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Kebiao_Activity.class);
				startActivity(i);
			} else if (itemPosition == 1) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_Chengji_Activity.class);
				startActivity(i);
			} else if (itemPosition == 2) {
				Intent i = new Intent(getApplicationContext(),
						JwcTeacherActivity.class);
				startActivity(i);
			} else if (itemPosition == 3) {
				Intent i = new Intent(getApplicationContext(),
						Jwc_ClassCourse_Activity.class);
				startActivity(i);
			} else {
				flag = false;
			}
			return flag;

		}
	}
}
