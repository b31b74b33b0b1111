/*
 * Shows the grades screen. On creation it checks whether the app's gesture pattern is stored in
 * ScoreCache and opens LockActivity when one exists and the lock has not been shown yet. It then
 * inflates the layout that holds ScoreFrag and builds a list-navigation action bar whose other
 * entries start separate activities. The menu forwards refresh to ScoreFrag and starts gesture
 * setup or clearing, with hasGesture deciding which of those two items is visible.
 */
package com.torberia.grades;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.jwc.Jwc_Index_Activity;
import com.torberia.jwc.Jwc_ClassCourse_Activity;
import com.torberia.jwc.Jwc_Kebiao_Activity;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.jwc.Jwc_Zixishi_Activty;
import com.torberia.grades.lock.LockActivity;
import com.torberia.grades.lock.LockSetupActivity;
import com.torberia.grades.util.ScoreCache;
import com.torberia.main.BusSquare;

/**
 * 成绩首页的宿主Activity
 */
public class GradesHomeActivity extends SherlockFragmentActivity {
	public final int indexZero = 0;
	public final int indexOne = 1; // 成绩条目在Spinner里的位置，本方案中是第2个，位置是1（从0记起）
	private ScoreFrag scoreFragment; // 成绩列表的fragment
	private ScoreCache gestureStore ;
	/**
	 * Set only in checkGesture, so it reflects the pattern as read when the activity was created.
	 */
	private boolean hasGesture = false;
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionBar.setTitle("教务处");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(this, R.array.office_function,
						android.R.layout.simple_spinner_dropdown_item);
		spinnerAdapter
				.setDropDownViewResource(R.layout.jwc_teacher_spinner_textview);
		actionBar.setListNavigationCallbacks(spinnerAdapter,
				new NavigationItemListener());
		// Preselects the grades entry; onNavigationItemSelected returns false for position 1, so
		// this selection opens nothing else.
		actionBar.setSelectedNavigationItem(indexOne);
		actionBar.setIcon(R.drawable.jwc_icon_home);
	}
	
	private void checkGesture(){
		gestureStore = new ScoreCache(this);
		// A non-empty pattern means a gesture is set; the lock screen opens only while
		// ScoreFrag.lockChecked is false and no fingerprint check passed (scoreFlag), and onCreate
		// resets that flag right after this call.
		String patternString = gestureStore.getLockKey();
		// 显示密码，锁屏
		if(!ScoreFrag.lockChecked && !patternString.equals("") && !getIntent().getBooleanExtra("scoreFlag", false)){
			startActivity(new Intent(this,LockActivity.class));
		}
		Log.e("com.oblaria", "patternString:"+patternString);
		if(!patternString.equals("")){
			hasGesture = true;
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("com.oblaria", "requestCode:"+requestCode+",resultCode="+resultCode);
		// Any RESULT_OK is taken as a confirmed clear, whatever the requestCode; the empty pattern
		// written here is what checkGesture reads as no gesture.
		if(resultCode == RESULT_OK){
			gestureStore.clearLockKey();
			Toast.makeText(this, "已清除手势密码", Toast.LENGTH_SHORT).show();
		}
	}
	
	class NavigationItemListener implements
			ActionBar.OnNavigationListener {
		String[] items = GradesHomeActivity.this.getResources()
				.getStringArray(R.array.office_function);

		@Override
		public boolean onNavigationItemSelected(int i, long itemId) {
			// Positions follow R.array.office_function: 0, 2, 3 and 4 each open their own
			// activity, while 1 (this screen) and any other index return false.
			if (i == 2) {
				Intent testIntent = new Intent(
						GradesHomeActivity.this.getApplicationContext(),
						JwcTeacherActivity.class);
				GradesHomeActivity.this.startActivity(testIntent);
				return true;
			} else if (i == 0) {
				Intent testIntent = new Intent(
						GradesHomeActivity.this.getApplicationContext(),
						Jwc_Kebiao_Activity.class);
				GradesHomeActivity.this.startActivity(testIntent);
				return true;
			} else if (i == 3) {
				Intent testIntent = new Intent(
						GradesHomeActivity.this.getApplicationContext(),
						Jwc_ClassCourse_Activity.class);
				GradesHomeActivity.this.startActivity(testIntent);
				return true;
			} else if (i == 4) {
				Intent testIntent = new Intent(
						GradesHomeActivity.this.getApplicationContext(),
						Jwc_Zixishi_Activty.class);
				GradesHomeActivity.this.startActivity(testIntent);
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkGesture(); //检查是否设置手势密码，并显示
		ScoreFrag.lockChecked = false; //标识一下下次返回显示锁屏
		setContentView(R.layout.activity_grades_home);
		setResult(8); // 首页据此刷新成绩卡片
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		// Must follow setContentView, because the fragment is declared in activity_grades_home and
		// exists only after that layout is inflated.
		this.scoreFragment = (ScoreFrag) getSupportFragmentManager()
				.findFragmentById(R.id.grades_fragment);
		setupActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_grades_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键返回到主界面，并栈中去除本Activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			// Back goes to BusSquare when the launching intent carried enterFrom=BusSquare,
			// otherwise to Jwc_Index_Activity; FLAG_ACTIVITY_CLEAR_TOP removes activities above the
			// target if it is already in the stack.
			if ("BusSquare".equals(getIntent().getStringExtra("enterFrom"))) {
				intent = new Intent(this, BusSquare.class);
			} else {
				intent = new Intent(this, Jwc_Index_Activity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ans;
		switch (item.getItemId()) {
		// After finish() this case continues into default, so super.onOptionsItemSelected supplies
		// the return value.
		case android.R.id.home:
			finish();
		default:
			ans = super.onOptionsItemSelected(item);
			break;
		case R.id.action_grades_refresh:
			scoreFragment.refreshScores();
			ans = true;
			break;
		case R.id.action_grades_set_gesture:
			Intent intent1 = new Intent(this,LockSetupActivity.class);
			intent1.putExtra("fromSettings", true);
			startActivity(intent1);
			ans = true;
			break;
		case R.id.action_grades_clear_gesture:
			Intent intent2 = new Intent(this,LockActivity.class);
			intent2.putExtra("isSettingClear", true);
			startActivityForResult(intent2, 1);
			ans = true;
			break;
		}
		return ans;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.e("com.oblaria", "hasGesturePsw："+hasGesture);
		// Exactly one gesture item is visible: clear when a pattern exists, set when none does.
		menu.findItem(R.id.action_grades_set_gesture).setVisible(!hasGesture);
		menu.findItem(R.id.action_grades_clear_gesture).setVisible(hasGesture);
		return super.onPrepareOptionsMenu(menu);
	}
}
