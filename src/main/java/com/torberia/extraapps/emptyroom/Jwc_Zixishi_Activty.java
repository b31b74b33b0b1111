/*
 * Screen for looking up the weekly course table of one classroom. The user picks a building and a
 * room from two linked spinners and presses search, and a background query thread fetches JSON
 * from the academic server. The thread reports back through CourseQueryHandler, which calls
 * dismissDialog and, on success, showCourseTable to fill a ViewPager with one fragment per
 * weekday. Credentials are reloaded from the stored student info on create and on every resume.
 * The paused flag set by the lifecycle callbacks tells the handler whether to build the table.
 */
package com.torberia.extraapps.emptyroom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.extraapps.teacherclass.NetUtils;
import com.torberia.extraapps.teacherclass.TeacherClassFragment;
import com.torberia.extraapps.teacherclass.TeacherPagerAdapter;
import com.torberia.extraapps.teacherclass.TeacherQueryThread;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jwc_Zixishi_Activty extends AppCompatActivity implements View.OnClickListener
{

	private ViewPager viewPager; // 显示课表的ViewPager
	private PagerTitleStrip titleStrip; // 标题栏
	private Context context;

	private List<Fragment> fragments; // Fragment集合
	private Fragment mondayFragment, tuesdayFragment, wednesdayFragment, thursdayFragment,
	fridayFragment, saturdayFragment, sundayFragment;

	/**
	 * Package-visible, like courseJson, roomsByBuilding, the adapters, the selections, queryThread
	 * and paused, because the listener and handler classes read and write these fields directly.
	 */
	Spinner roomSpinner;

	private Spinner buildingSpinner;
	private Button searchButton;

	private ArrayList<String> weekdayNames; // 每一页对应的星期名称
	String courseJson = ""; // 从教务网获取到的课表json

	private String[] buildings;
	String[][] roomsByBuilding;

	ArrayAdapter<String> buildingAdapter = null;
	ArrayAdapter<String> roomAdapter = null;

	private String studentNo;
	private String jwcPassword;
	private Dialog progressDialog;

	/**
	 * Used until a spinner listener overwrites them, so these values are what a search sends if no
	 * listener has fired yet.
	 */
	String selectedBuilding = "新1";
	String selectedRoom = "新1-101";

	TeacherQueryThread queryThread;

	/**
	 * Set true in onPause and false in onResume; the handler checks it before building the table.
	 */
	boolean paused = false;


	@SuppressLint("HandlerLeak")
	private Handler queryHandler = new CourseQueryHandler(this);


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jwc_zixishi);
		setTitle("教务处");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
		Log.e("campus_MD", "toolbar:" + toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if(toolbar.getNavigationIcon() != null)
		{
			toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		}


		searchButton = (Button) this.findViewById(R.id.search_zxs);
		searchButton.setOnClickListener(this);


		context = this;
		// Credentials are read here and again in onResume, so a login made on another screen is
		// picked up on return.
		StuInfoStore store = new StuInfoStore(context);
		StuInfo stuInfo = store.getStuInfo();
		studentNo = stuInfo.getSno();
		jwcPassword = stuInfo.getJwcPwd();

		buildings = getResources().getStringArray(R.array.jiaoxuelou);
		// Row i holds the rooms of building i in the jiaoxuelou array, so both resource lists must
		// keep the same order and length; BuildingSelectListener indexes rows by spinner position.
		roomsByBuilding = new String[][] { getResources().getStringArray(R.array.xin1),
		getResources().getStringArray(R.array.xin2), getResources().getStringArray(R.array.xin3),
		getResources().getStringArray(R.array.xin4), getResources().getStringArray(R.array.jian1),
		getResources().getStringArray(R.array.jian3), getResources().getStringArray(R.array.jian4),
		getResources().getStringArray(R.array.jianzhu), getResources().getStringArray(R.array.dongjiao),
		getResources().getStringArray(R.array.fensan), getResources().getStringArray(R.array.hangyun),
		getResources().getStringArray(R.array.jiao1), getResources().getStringArray(R.array.jiao4),
		getResources().getStringArray(R.array.peilou), getResources().getStringArray(R.array.qiyuan),
		getResources().getStringArray(R.array.zhulou) };

		initSpinners();
	}


	/**
	 * 初始化下拉框
	 */
	private void initSpinners()
	{
		buildingSpinner = (Spinner) findViewById(R.id.zxs_jxl);
		roomSpinner = (Spinner) findViewById(R.id.zxs_js);

		{
			buildingAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, buildings);
			buildingSpinner.setAdapter(buildingAdapter);
			buildingSpinner.setSelection(0, true);

			// The room list starts with the first building's rooms to match building index 0
			// selected just above.
			roomAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, roomsByBuilding[0]);
			roomSpinner.setAdapter(roomAdapter);
			roomSpinner.setSelection(0, true);
		}

		buildingSpinner.setOnItemSelectedListener(new BuildingSelectListener(this));
		roomSpinner.setOnItemSelectedListener(new RoomSelectListener(this));
	}


    /**
     * Clears the field after dismissing, so later calls find null and do nothing.
     */
    public void dismissDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
	/**
	 * 显示课程表
	 */
	final void showCourseTable()
	{
		// The seven titles line up by index with the seven day objects taken from the JSON array
		// below, index 0 being Monday.
		weekdayNames = new ArrayList<String>();
		weekdayNames.add("星期一");
		weekdayNames.add("星期二");
		weekdayNames.add("星期三");
		weekdayNames.add("星期四");
		weekdayNames.add("星期五");
		weekdayNames.add("星期六");
		weekdayNames.add("星期日");

		viewPager = (ViewPager) findViewById(R.id.zixishi_vPager);
		titleStrip = (PagerTitleStrip) findViewById(R.id.zixishi_pstrip);

		try
		{
			// 使用JSONObject和JSONArray提取json格式的课表
			JSONObject jObject1 = new JSONObject(this.courseJson);
			JSONObject jObject2 = jObject1.getJSONObject("Details");
			// The response must hold Details with a 课表 array of at least seven objects. A missing
			// key or a shorter array throws JSONException, which shows a toast and returns before
			// the pager adapter is set.
			JSONArray courseArray = jObject2.getJSONArray("课表");

			JSONObject jObject_monday = courseArray.getJSONObject(0);
			JSONObject jObject_tuesday = courseArray.getJSONObject(1);
			JSONObject jObject_wednesday = courseArray.getJSONObject(2);
			JSONObject jObject_thursday = courseArray.getJSONObject(3);
			JSONObject jObject_friday = courseArray.getJSONObject(4);
			JSONObject jObject_saturday = courseArray.getJSONObject(5);
			JSONObject jObject_sunday = courseArray.getJSONObject(6);

			// 建立一周七天的Fragment
			mondayFragment = TeacherClassFragment.newInstance(jObject_monday.toString());
			tuesdayFragment = TeacherClassFragment.newInstance(jObject_tuesday.toString());
			wednesdayFragment = TeacherClassFragment.newInstance(jObject_wednesday.toString());
			thursdayFragment = TeacherClassFragment.newInstance(jObject_thursday.toString());
			fridayFragment = TeacherClassFragment.newInstance(jObject_friday.toString());
			saturdayFragment = TeacherClassFragment.newInstance(jObject_saturday.toString());
			sundayFragment = TeacherClassFragment.newInstance(jObject_sunday.toString());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "自习室课表查询出现异常", Toast.LENGTH_LONG).show();
			return;
		}

		fragments = new ArrayList<Fragment>();
		fragments.add(mondayFragment);
		fragments.add(tuesdayFragment);
		fragments.add(wednesdayFragment);
		fragments.add(thursdayFragment);
		fragments.add(fridayFragment);
		fragments.add(saturdayFragment);
		fragments.add(sundayFragment);
		// A fresh adapter is set on each successful query, replacing the previous pages.
		viewPager.setAdapter(new TeacherPagerAdapter(this.getSupportFragmentManager(), fragments, weekdayNames));
	}


	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.search_zxs:
			{
				// Empty selection is checked first, then login state, then network, so the query
				// thread starts only when all three checks pass.
				if(selectedBuilding.equals("") || selectedRoom.equals(""))
				{
					Toast.makeText(getApplicationContext(), "你想查哪个教室呢", Toast.LENGTH_SHORT).show();
				}
				else if(studentNo.indexOf("0b9838f3efc51c67") != -1) // 未登录教务账号
				{
					Toast.makeText(getApplicationContext(), "点击右上角的人物按钮登录后才能查询哦！", Toast.LENGTH_LONG).show();
				}
				else if(NetUtils.isNetworkAvailable(context)) // 检查网络状态
				{
					// The dialog is shown before the thread starts, so the handler's dismissDialog
					// has one to close.
					showProgressDialog();
					// Each parameter goes through the one-argument URLEncoder.encode, which uses
					// the platform default charset. A room name with non-ASCII characters becomes
					// percent-escaped bytes.
					queryThread =
					new TeacherQueryThread(context, queryHandler,
					"classroom.jsp?username=" + URLEncoder.encode(studentNo) + "&password=" + URLEncoder.encode(jwcPassword)
					+ "&building=" + URLEncoder.encode(selectedBuilding) + "&classroom=" + URLEncoder.encode(selectedRoom));
					queryThread.start();
				}
				else
				// 提示网络问题
				{
					NetUtils.showNetworkErrorDialog(context);
				}
			}
			break;
		}
	}


	/**
	 * 显示进度条
	 */
	private void showProgressDialog()
	{
		// 如果原来Dialog存在，则清除
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在查询...");

		progressDialog.show();
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;

		// Back finishes the activity directly, and other keys fall through to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			handled = true;
		}

		if(!handled)
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	@Override
	public void onResume()
	{
		super.onResume();
		StuInfoStore store = new StuInfoStore(context);
		StuInfo stuInfo = store.getStuInfo();
		studentNo = stuInfo.getSno();
		jwcPassword = stuInfo.getJwcPwd();
		// Cleared here so that results arriving while the screen is visible are shown.
		paused = false;
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// The handler drops results while paused, so a query finishing while the user is away
		// leaves the table as it was.
		paused = true;
		MobclickAgent.onPause(this);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				this.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
