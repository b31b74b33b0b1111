/*
 * Unlock screen that guards the grades screen with a drawn pattern. onResume loads the saved
 * pattern from ScoreCache and converts it to cells, or opens LockSetupActivity when none is
 * stored. The pattern view calls back into this class, and onPatternDetected compares the drawn
 * cells with the saved ones. A match sets the static Jwc_Chengji_Activity.PassIsRight flag, opens
 * that screen and finishes; a mismatch clears the flag and puts the view into its wrong mode. Back
 * and the return link go to the index screen, and the forgot link opens ForgetPassword.
 */
package com.torberia.jwc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.grades.util.ScoreCache;

import java.util.List;
import com.torberia.grades.lock.LockSetupActivity;
import com.torberia.grades.lock.ForgetPassword;
import com.torberia.grades.lock.JwcLockPatternView;

/**
 * 输入密码界面
 *
 */
public class LockActivity extends Activity implements JwcLockPatternView.PatternListener {
	
	private final static String TAG = "LockActivity";
	private JwcLockPatternView lockPatternView;
	private TextView fanhui3,forget;
	private ScoreCache dbHelper;
	/**
	 * Saved pattern, set in onResume. It stays null when no key is stored, so no drawing can match
	 * until setup is done.
	 */
	private List<JwcLockPatternView.PatternCell> lockPattern;
	private Context mContext;	
	private LinearLayout layout3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.activity_lock);
		forget = (TextView)findViewById(R.id.forget);
		layout3 = (LinearLayout)findViewById(R.id.layout3);
		fanhui3 = (TextView)findViewById(R.id.fanhui3);
		lockPatternView = (JwcLockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);	
		
		mContext = this;
		forget.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LockActivity.this, ForgetPassword.class);
				startActivity(intent);		
			}
			
		});
		
		fanhui3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout3.setBackgroundResource(R.drawable.cj_shoushimima2);
				Intent intent = new Intent(LockActivity.this, Jwc_Index_Activity.class);
		        startActivity(intent);
		        finish();  
			}
		});
		
	}
	
	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
		if(lockPattern == null){
			Log.d(TAG, "error!!!!");
		}
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<JwcLockPatternView.PatternCell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<JwcLockPatternView.PatternCell> pattern) {
		Log.d(TAG, "onPatternDetected");
		// List equality compares the cells in order, so the same cells drawn in a different order
		// do not match.
		if (pattern.equals(lockPattern)) {
			Jwc_Chengji_Activity.PassIsRight = true;
			Intent intent = new Intent(LockActivity.this, Jwc_Chengji_Activity.class);
	        startActivity(intent);
	        finish();  
		} else {
			Jwc_Chengji_Activity.PassIsRight = false;
			lockPatternView.setDisplayMode(JwcLockPatternView.DisplayMode.Wrong);
			Toast.makeText(LockActivity.this, "密码错误！！", Toast.LENGTH_LONG).show();
		}
	}
	
	//重写back键调用index方法
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean flag = false;
		// Keys other than back return false without calling super.
		if (KeyCode==KeyEvent.KEYCODE_BACK) {
			flag =true;
			Intent intent = new Intent(this,
					Jwc_Index_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			flag =false;
		}
		return flag;
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Reloaded on every resume, so a pattern saved in LockSetupActivity is used on return.
		dbHelper = new ScoreCache(mContext);
		dbHelper = new ScoreCache(mContext);
		String patternString = dbHelper.getLockKey();
		// When getLockKey returns an empty string, setup is started and lockPattern keeps its
		// previous value.
		if (patternString.equals("")) {
			Intent intent = new Intent(LockActivity.this,
					LockSetupActivity.class);
			startActivity(intent);
		} else {
			lockPattern = JwcLockPatternView.stringToPattern(patternString);
		}
	}

}
