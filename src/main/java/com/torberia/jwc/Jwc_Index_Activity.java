/*
 * Shows the academic-office home screen, from which five buttons each open their own screen
 * through onClick, which dispatches on the clicked view's id. The login state lives in preferences
 * and is mirrored in the username field. onCreate reads it first, and onResume reads it again so
 * that the title and the login check follow changes made on the login screen. The action-bar menu
 * offers Weibo sharing, login or account switching, and a way home to BusSquare. The back key also
 * goes to BusSquare instead of leaving the app.
 */
package com.torberia.jwc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;
import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;
import com.torberia.main.BusSquare;
import com.torberia.share.ShareComponent;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.mainlogin.JwcLoginActivity;

public class Jwc_Index_Activity extends SherlockFragmentActivity implements
		View.OnClickListener {

	private ActionBar mActionBar;
	public Button kebiao;
	public Button chengji;
	public Button teacher;
	public Button bjkb;
	public Button zixishi;
	private Context mContext;
	/**
	 * Starts as the same fixed string that the account reset writes. While this field or the
	 * stored login name contains that string, the code treats the user as not logged in.
	 */
	private String username = "0b83df6547f0fea7";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jwc_index);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		mContext = this;
		// 初始化顶部bar
		mActionBar = getSupportActionBar();
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		this.setTitle("教务处" + MyPreference.getInstance(mContext).getJwcStudentName());
		mActionBar.setIcon(R.drawable.jwc_icon_home);

		// Read here as well as in onResume, so the login menu check has a value as soon as the
		// screen is created.
		username =  MyPreference.getInstance(mContext).getJwcLoginName();
		
		kebiao = (Button) findViewById(R.id.kebiao);
		chengji = (Button) findViewById(R.id.chengji);
		teacher = (Button) findViewById(R.id.teacher);
		bjkb = (Button) findViewById(R.id.bjkb);
		zixishi = (Button) findViewById(R.id.zixishi);

		// All five buttons share one background drawable, so the buttons are told apart only by
		// their layout position and text.
		kebiao.setBackgroundResource(R.drawable.jwc_index0_src);
		chengji.setBackgroundResource(R.drawable.jwc_index0_src);
		teacher.setBackgroundResource(R.drawable.jwc_index0_src);
		bjkb.setBackgroundResource(R.drawable.jwc_index0_src);
		zixishi.setBackgroundResource(R.drawable.jwc_index0_src);
		
		// Every button reports to this activity's onClick, so a new button needs its listener here
		// and a matching case there.
		chengji.setOnClickListener(this);
		kebiao.setOnClickListener(this);
		teacher.setOnClickListener(this);
		bjkb.setOnClickListener(this);
		zixishi.setOnClickListener(this);
		Log.i("Jwc_Index_Activity", "onCreate");

	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Each case opens one screen by view id. The default case is reached only by views other
		// than the five registered buttons.
		switch (v.getId()) {
		case R.id.kebiao:
			i = new Intent(this, Jwc_Kebiao_Activity.class);
			this.startActivity(i);
			System.gc();
			break;
		case R.id.chengji:
			Intent intent = new Intent(this, Jwc_Chengji_Activity.class);
			this.startActivity(intent);
			break;
		case R.id.teacher:
			i = new Intent(this, JwcTeacherActivity.class);
			this.startActivity(i);
			System.gc();
			break;
		case R.id.bjkb:
			i = new Intent(this, Jwc_ClassCourse_Activity.class);
			this.startActivity(i);
			System.gc();
			break;
		case R.id.zixishi:
			i = new Intent(this,Jwc_Zixishi_Activty.class);
			this.startActivity(i);
			System.gc();
			break;
		default:
			System.gc();
			break;
		}
	}


	@Override
	public void onRestart() {
		super.onRestart();
		Log.i("Jwc_Index_Activity", "onRestart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Jwc_Index_Activity", "onResume");


		MobclickAgent.onResume(this);
		// Re-read on every resume because the login screen may have changed the stored name while
		// this activity was hidden. The login menu check relies on this field being current.
		username =  MyPreference.getInstance(mContext).getJwcLoginName();

		// Replaces the title set in onCreate, since onResume always runs after it. For example, a
		// stored name of "ABC:" becomes the title "教务处:ABC".
		setTitle("教务处:"
				+ MyPreference.getInstance(mContext).getJwcStudentName().replace(":", "")
						.trim());
		
		// Checks the stored preference rather than the field. While the user is logged out, the
		// hint appears on every resume.
		if(MyPreference.getInstance(mContext).getJwcLoginName().indexOf("0b83df6547f0fea7")!=-1){
			Toast.makeText(mContext, "请先点击右上角的人物按钮登录哦亲", Toast.LENGTH_SHORT).show();
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("Jwc_Index_Activity", "onStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Log.i("Jwc_Index_Activity", "onPause");
	}
	
    /**
     * Stays null until the share menu item is first used. After that, onActivityResult passes
     * results to it so the Weibo single sign-on flow can finish.
     */
    SsoHandler mSsoHandler ;
	@Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	 @Override   
	    public boolean onCreateOptionsMenu(Menu menu) {   
	          
	        MenuInflater inflater = getSupportMenuInflater();   
	        inflater.inflate(R.menu.office_menu, menu);   
	        return true;   
	    }   
	    
	    @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {   
	    	boolean returnValue = true;
	        switch(item.getItemId()) {   
	            
	            case R.id.menu_share:
					Weibo mWeibo =  Weibo.getInstance("YOUR_WEIBO_APP_KEY","http://www.campusapp.example");
					// Kept in the field, not a local variable, so that the activity result coming
					// back from Weibo reaches the same handler.
					mSsoHandler = new SsoHandler(this, mWeibo);
		            ShareComponent sc = new ShareComponent(this,"我正在使用掌上理工大,推荐一下!http://app.campusapp.example/" ,mSsoHandler);
					sc.share2Weibo();
	                break;
	                
	            case R.id.menu_login:
	            	//如果已经登录
	            	if(username.indexOf("0b83df6547f0fea7") == -1){
			    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    	builder.setTitle("警告");
				    	builder.setMessage("你已登录，是否清除所有数据并切换账号？");
				    	builder.setPositiveButton("是", new DialogInterface.OnClickListener(){
				    		public void onClick(DialogInterface dialog,int which){
				    			// The reset clears cached course and score data, writes the fixed
				    			// string back as login name and password, and blanks the student
				    			// name. After this, both onResume and this check treat the user as
				    			// logged out.
				    			MyPreference.getInstance(mContext).setJwcCourseData("");
				    			MyPreference.getInstance(mContext).setJwcScoreData("");
				    			MyPreference.getInstance(mContext).setJwcLoginName("0b83df6547f0fea7");
				    			MyPreference.getInstance(mContext).setJwcPassword("0b83df6547f0fea7");
				    			MyPreference.getInstance(mContext).setJwcStudentName("");			    			
				    			
				    			Intent i = new Intent(Jwc_Index_Activity.this,JwcLoginActivity.class);
				    			
				    			Jwc_Index_Activity.this.startActivity(i);
				    		}
				    	});
				    	// Choosing no only dismisses the dialog and leaves stored data as it was.
				    	builder.setNegativeButton("否", new DialogInterface.OnClickListener(){
				    		public void onClick(DialogInterface dialog,int which){    			
				    		}
				    	});
				    	builder.create().show();
				    	break;
	            	}
	            	Intent i = new Intent(this,JwcLoginActivity.class);
	                this.startActivity(i);
	                break;
	                
	            case android.R.id.home:
	            	 // FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing
	            	 // BusSquare, including this one, instead of adding another copy.
	            	 i = new Intent(this, BusSquare.class);
	                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                this.startActivity(i);
	                break;
	            default:
	            	returnValue = super.onOptionsItemSelected(item);
	                break;
	        }  
	        return returnValue;  
	    }
	    
	
		//重写keydown函数，让back键跳转回到主界面而不是退出   
		@Override
		public boolean onKeyDown (int keyCode, KeyEvent event){
			boolean returnValue;  
			switch (keyCode){
			
				case KeyEvent.KEYCODE_BACK:
					Intent intent = new Intent(this,BusSquare.class);        
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.startActivity(intent);
					break;
				default:
					break;			
			}
			// Returns true for back, so the default back handling, which would finish the
			// activity, never runs. Any other key goes to the superclass.
			returnValue = keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
			return returnValue;
				
		}
}
