/*
 * Screen that searches for a teacher's weekly timetable and shows it as seven day pages. onCreate
 * wires the views and prepares the encrypted account fields and the current term. A search click
 * starts TeacherQueryThread, whose Message reaches TeacherHandler, which stores the reply in
 * courseJson and calls handleTeacherList. That method either asks the user to pick a record by
 * college, through CollegeClickListener, or takes the only record, and then setTeacher fills the
 * header and builds the pager. courseJson, selectedTeacher and queryThread are package fields
 * shared with those helper classes.
 */
package com.torberia.extraapps.teacherclass;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JwcTeacherActivity extends AppCompatActivity implements
		android.view.View.OnClickListener {

	/**
	 * Raw reply of the last query: TeacherHandler writes it and handleTeacherList parses it.
	 */
	String courseJson = "";
	private Context appContext;
	/**
	 * onCreate replaces this value with getTerm, so it only lasts until then.
	 */
	private String term = "2015-2016-2";
	private Dialog progressDialog;
	private String username = "";
	private String password = "";

	private Button searchButton;
	@SuppressLint("HandlerLeak")
	private Handler handler = new TeacherHandler(this);
	private EditText searchEdit;

	// for day table
	private Fragment dayPage1, dayPage2, dayPage3, dayPage4, dayPage5,
			dayPage6, dayPage7;
	private List<Fragment> dayPages;
	private ArrayList<String> weekDayNames;
	private ViewPager viewPager;
	/**
	 * setTeacher builds pages only while this is false.
	 */
	boolean pageLoaded = false;
	private PagerTitleStrip titleStrip;
	private TextView nameView,departmentView,titleView,termView,extraView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jwc_teacher);

		// find toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
		Log.e("campus_MD", "toolbar:" + toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (toolbar.getNavigationIcon() != null) {
			toolbar.getNavigationIcon().setColorFilter(
					getResources().getColor(R.color.white),
					PorterDuff.Mode.SRC_ATOP);
		}

		searchButton = (Button) findViewById(R.id.searchteacher);
		searchButton.setOnClickListener(this);
		appContext = this;
		StuInfo stuInfo = new StuInfoStore(appContext).getStuInfo();
		// Only bachelor accounts get encrypted credentials; for other accounts both fields stay
		// empty. If encrypt throws, each field keeps whatever it held before the failure.
		if (new AppPreferences(this).isBachelor()) {
			try {
				username = DesCipher.encrypt(stuInfo.getSno(), "YOUR_DES_KEY");
				password = DesCipher.encrypt(stuInfo.getJwcPwd(),
						"YOUR_DES_KEY");
				 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// These guards stop the text "null" from being concatenated into the query built in
		// onClick.
		username = username == null ? "" : username;
		password = password == null ? "" : password;
		term = getTerm(this);

		Log.d("zjq", "term:" + term);
		searchEdit = (EditText) findViewById(R.id.teacher_edit);
		// Monday to Sunday, in order; each label is the page title for the day fragment at the
		// same index in setTeacher.
		weekDayNames = new ArrayList<String>();

		weekDayNames.add("星期一");
		weekDayNames.add("星期二");
		weekDayNames.add("星期三");
		weekDayNames.add("星期四");
		weekDayNames.add("星期五");
		weekDayNames.add("星期六");
		weekDayNames.add("星期日");


		viewPager = (ViewPager) findViewById(R.id.teacher_vPager);
		titleStrip = (PagerTitleStrip) findViewById(R.id.teachet_pstrip);
		termView = (TextView) findViewById(R.id.jwc_t_1);
		nameView = (TextView) findViewById(R.id.jwc_t_2);
		departmentView = (TextView) findViewById(R.id.jwc_t_3);
		titleView = (TextView) findViewById(R.id.jwc_t_4);
		extraView = (TextView) findViewById(R.id.jwc_t_5);
	}

	/**
	 * Clearing the field makes repeated calls do nothing.
	 */
	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Each array element is one matching teacher record, and its "Info" array gives term, name,
	 * college, title and an optional extra at indexes 0 to 4. With more than one record, the
	 * dialog labels are the college strings at Info index 2. An empty array makes getJSONObject(0)
	 * throw JSONException, which ends in the toast below.
	 */
	final void handleTeacherList() {

		try {
			JSONArray courseArray = new JSONArray(courseJson);

			if (courseArray.length() > 1) {
				String[] collegeList = new String[courseArray.length()];
				for (int i = 0; i < courseArray.length(); i++) {
					collegeList[i] = courseArray.getJSONObject(i)
							.getJSONArray("Info").getString(2);
				}
				// selectedTeacher holds the first record while the dialog is open.
				// CollegeClickListener replaces it with the tapped record and then calls
				// setTeacher.
				selectedTeacher = courseArray.getJSONObject(0);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				alertDialogBuilder.setTitle("请选择教师学院");
				alertDialogBuilder.setItems(collegeList,
						new CollegeClickListener(this, courseArray));
				alertDialogBuilder.create().show();
			} else {
				selectedTeacher = courseArray.getJSONObject(0);
				setTeacher();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "教师查课出现异常",
					Toast.LENGTH_LONG).show();
		}
	}

	JSONObject selectedTeacher;

	/**
	 * Reads selectedTeacher, so handleTeacherList or CollegeClickListener must set it first. The
	 * "课表" array under "Details" needs at least seven objects, one per day starting on Monday;
	 * fewer make getJSONObject throw JSONException, which both callers turn into a toast.
	 */
	public void setTeacher() throws JSONException {
		if (!pageLoaded) {
			JSONArray Info = selectedTeacher.getJSONArray("Info");
			// The term text has the word 学期 removed before display.
			termView.setText(Info.getString(0).replace("学期",""));
			nameView.setText(Info
					.getString(1));
			departmentView.setText(Info.getString(2));
			titleView.setText(Info
					.getString(3));
			// The fifth Info element is optional: any array length other than 5 leaves this view
			// empty.
			extraView.setText((Info.length()==5)?Info.getString(4):"");
			JSONObject termJson = selectedTeacher.getJSONObject("Details");
			JSONArray kebiao = termJson.getJSONArray("课表");
			JSONObject day1Json = kebiao.getJSONObject(0);
			JSONObject day2Json = kebiao.getJSONObject(1);
			JSONObject day3Json = kebiao.getJSONObject(2);
			JSONObject day4Json = kebiao.getJSONObject(3);
			JSONObject day5Json = kebiao.getJSONObject(4);
			JSONObject day6Json = kebiao.getJSONObject(5);
			JSONObject day7Json = kebiao.getJSONObject(6);
			Log.e("com.oblaria", "Jwc_Teacher,"+day1Json.toString());
			// Each day goes to its fragment as JSON text, with every ◇ turned into a line break so
			// that the entries of one cell show on separate lines.
			dayPage1 = TeacherClassFragment.newInstance(day1Json.toString().replace("◇", "\n"));
			dayPage2 = TeacherClassFragment.newInstance(day2Json.toString().replace("◇", "\n"));
			dayPage3 = TeacherClassFragment.newInstance(day3Json.toString().replace("◇", "\n"));
			dayPage4 = TeacherClassFragment.newInstance(day4Json.toString().replace("◇", "\n"));
			dayPage5 = TeacherClassFragment.newInstance(day5Json.toString().replace("◇", "\n"));
			dayPage6 = TeacherClassFragment.newInstance(day6Json.toString().replace("◇", "\n"));
			dayPage7 = TeacherClassFragment.newInstance(day7Json.toString().replace("◇", "\n"));

			dayPages = new ArrayList<Fragment>();
			dayPages.add(dayPage1);
			dayPages.add(dayPage2);
			dayPages.add(dayPage3);
			dayPages.add(dayPage4);
			dayPages.add(dayPage5);
			dayPages.add(dayPage6);
			dayPages.add(dayPage7);

			// A new adapter replaces any earlier one, so each render rebuilds all seven pages; the
			// page titles come from weekDayNames by index.
			TeacherPagerAdapter diAdapter = new TeacherPagerAdapter(
					getSupportFragmentManager(), dayPages, weekDayNames);
			 viewPager.setAdapter(diAdapter);
		}
	}

	@Override
	public void onClick(View view) {
		// A search needs a bachelor account whose student number starts with "0", plus a non-empty
		// search box. Otherwise a toast explains why and nothing is sent.
		switch (view.getId()) {

		case R.id.searchteacher:
			AppPreferences preferences = new AppPreferences(this);
			StuInfo stuInfo = new StuInfoStore(appContext).getStuInfo();
			if (!preferences.isBachelor() || stuInfo.getSno() == null
					|| !stuInfo.getSno().startsWith("0")) {
				Toast.makeText(getApplicationContext(),
						"暂不支持研究生或教职工查询教师课表", Toast.LENGTH_SHORT).show();
				break;
			}

			if (searchEdit.getText().length() == 0) {
				Toast.makeText(getApplicationContext(), "你想看哪个老师呢",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// The path is teacher.jsp with the encrypted username and password, the term and the
			// teacher name. The name goes through the one-argument URLEncoder.encode, which uses
			// the platform default charset. TeacherQueryThread adds the path to a base address and
			// reports back through handler.
			if (NetUtils.isNetworkAvailable(appContext)) {
				showProgressDialog();
				queryThread = new TeacherQueryThread(appContext, handler,
						"teacher.jsp?username=" + username + "&password="
								+ password + "&xnxq="+term+"&t="
								+ URLEncoder.encode(searchEdit.getText().toString() ));
				queryThread.start();
			} else {
				NetUtils.showNetworkErrorDialog(appContext);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any dialog still open is dismissed first, so repeated searches do not stack progress
	 * dialogs.
	 */
	private void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(JwcTeacherActivity.this);
		progressDialog.setTitle("正在查询...");
		progressDialog.show();
	}

	/**
	 * Back finishes the activity directly instead of using the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Replaced on each search. TeacherHandler reads the response of whichever thread is stored
	 * here when a message arrives.
	 */
	TeacherQueryThread queryThread;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	 /**
	  * The term comes from the stored preferences, not from the field's initial value.
	  */
	 public String getTerm(Context  context){
	       return new AppPreferences(context).getStaticMessage().getSemester();
	    }

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; the onResume and onPause calls are made as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
