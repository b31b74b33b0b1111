/*
 * Hosts the main screen: a toolbar, a navigation drawer, a broadcast banner and a container that
 * holds the home fragment. onCreate sets up push and feedback through Umeng, wires the drawer
 * fragment, shows any cached push message once, and fills the banner from the preferences cache.
 * Drawer selections arrive in two places: onNavigationDrawerItemSelected, which only handles
 * position 0, and onSectionAttached, which maps positions 1 to 7 to other activities. The public
 * inReorderMode flag is toggled by the done menu item and by the back key, and both leave reorder
 * mode and restore the action bar.
 */
package com.torberia.campus_md;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.BroadCastView;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.extraapps.aboutus.AboutActivity1;
import com.torberia.extraapps.emptyroom.Jwc_Zixishi_Activty;
import com.torberia.extraapps.examCountDown.ExamCountDownActivity;
import com.torberia.extraapps.feedback.TorberiaFeedBackActivity;
import com.torberia.main.SchoolCallendarActivity;
import com.torberia.extraapps.settings.SettingsActivity;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.library.LibrarySearchActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.umeng.model.PopupMessage;
import com.torberia.umeng.model.PopupTask;
import com.torberia.umeng.push.PushCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's Callbacks so NavigationDrawerFragment can report selections, and
 * ReorderFragment's listener, whose only method here, onFragmentInteraction, is empty.
 */
public class BusSquare extends AppCompatActivity implements 
		NavigationDrawerFragment.Callbacks,
		ReorderFragment.ReorderFragmentListener{
	
	private NavigationDrawerFragment navigationDrawer;
 
	private CharSequence title;
	//--cache 方法的接口
	private AppPreferences cache;
	
	/**
	 * Created lazily on the first home selection and reused afterwards, so every switch back to
	 * home shows the same fragment instance.
	 */
	public HomeFragment placeholderFragment;
	
	private ActionBar actionBar;
	
	/**
	 * True while the home list is being reordered, which changes what the back key and the done
	 * menu item do.
	 */
	public boolean inReorderMode = false;
	
	private BroadCastView broadcastView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
		Log.e("campus_MD", "toolbar:"+toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle("首页");
		cache = new AppPreferences(this);

		// 推送
		PushAgent agent = PushAgent.getInstance(this);
		SettingsPrefs prefs = new SettingsPrefs(this);
		// The user's notice setting decides whether push delivery is on; onAppStart is called
		// afterwards in either case.
		if(prefs.isReadingNotice()){
			agent.enable();
		}else{
			agent.disable();
		}
		PushAgent.getInstance(this).onAppStart();
		syncFeedbackUserInfo();

		Log.e("campus_md", "device_token:"+ UmengRegistrar.getRegistrationId(this));
		
		// Set up the views
		navigationDrawer = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// setUp passes toolbar to ActionBarDrawerToggle and updateActionBar reads actionBar, so
		// both must be assigned before setUp runs.
		navigationDrawer.actionBar = this.actionBar;
		navigationDrawer.toolbar = toolbar;
		title = getTitle();
	
		// Set up the drawer.
		navigationDrawer.actionBar = getSupportActionBar();
		navigationDrawer.toolbar = toolbar;
		navigationDrawer.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		
		// 显示推送消息
		showPushMessage();
		
		// The banner first shows whatever the cache already holds, then refreshCache is asked to
		// renew that cache.
		broadcastView = (BroadCastView) findViewById(R.id.bus_broadcast);
		broadcastView.setDataFromCache(cache,this);
		broadcastView.refreshCache(cache);
	}
 
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		if(position == 0){
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(placeholderFragment == null)
				placeholderFragment = HomeFragment.newInstance();
			
			fragmentTransaction.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_in_right);
			fragmentTransaction.replace(R.id.container, this.placeholderFragment).commit();
		}
	}
 
	/**
	 * Maps drawer positions 1 to 7 to the activity started for each; 0 is the home entry and
	 * starts nothing.
	 */
	public void onSectionAttached(int number) {
		if (number != 0) {
			Intent intent = new Intent();
			switch (number) {
			case 1:
				intent.setClass(this, SchoolCallendarActivity.class);
				break;
			case 2:
				intent.setClass(this, ExamCountDownActivity.class);
				break;
			case 3:
				intent.setClass(this, Jwc_Zixishi_Activty.class);
				break;
			case 4:
				intent.setClass(this, JwcTeacherActivity.class);
				break;
			case 5:
				// Audio feedback is switched off on the Umeng agent before the feedback screen
				// opens.
				FeedbackAgent agent = new FeedbackAgent(this);
				agent.closeAudioFeedback();
				intent.setClass(this, TorberiaFeedBackActivity.class);
				break;
			case 6:
				intent.setClass(this, SettingsActivity.class);
				// Settings is started through the home fragment with request code 1, so that
				// fragment rather than this activity receives the result; the early return skips
				// the plain startActivity below.
				this.placeholderFragment.startActivityForResult(intent, 1);
				return;
			case 7:
				intent.setClass(this, AboutActivity1.class);
				break;
			}
			startActivity(intent);
		}
	}
	
	public void restoreActionBar() {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both branches inflate the same menu; the title and up button are restored only when the
		// drawer is closed.
		if (!navigationDrawer.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.library_search_view:
			intent = new Intent(this, LibrarySearchActivity.class);
	        startActivity(intent);
	        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	        MobclickAgent.onEvent(this, "main_search");
			break;
		case R.id.action_home_order_done:
			// 保存排序顺序并还原
			inReorderMode = !inReorderMode;
			// Below API 21 the home fragment is put back directly; returning false lets the item
			// still reach the fragments' menu handlers.
			if(Build.VERSION.SDK_INT < 21){
				onNavigationDrawerItemSelected(0);
			}
			restoreActionBar();
			ret = false;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * 配置用户反馈信息
	 */
	private void syncFeedbackUserInfo(){
		// Besides syncing feedback, this also asks Umeng to check for an app update.
		UmengUpdateAgent.update(this);
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		UserInfo uInfo = agent.getUserInfo();
		if (uInfo == null) {
		      uInfo = new UserInfo();
		}
		// Existing contact entries are kept; only the name and sno keys are overwritten from the
		// stored student info before the profile is sent back.
		Map<String,String> contact = uInfo.getContact();
		if (contact == null) {
		      contact = new HashMap<String,String>();
		}
		StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
		contact.put("name", stuInfo.getName());
		contact.put("sno",stuInfo.getSno());
		uInfo.setContact(contact);
		agent.setUserInfo(uInfo);
		agent.updateUserInfo();
	}
            
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
            		// In reorder mode, back leaves that mode instead of exiting: on API 21 and up
            		// the ReorderFragment tagged "reorderFragment" saves the order and animates
            		// back to home, and below 21 the home fragment replaces it without animation.
            		if(inReorderMode){
            			// 保存排序顺序并还原
            			restoreActionBar();
            			inReorderMode = !inReorderMode;
            			if(Build.VERSION.SDK_INT >= 21){
            				ReorderFragment fragmetn = (ReorderFragment) 
    								getFragmentManager()
    								.findFragmentByTag("reorderFragment");
            				fragmetn.returnToHomeWithTransition(fragmetn.saveOrder());
            			} else {
            				FragmentManager fragmentManager = getFragmentManager();
    						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    						if(placeholderFragment == null)
    							placeholderFragment = HomeFragment.newInstance();
    						fragmentTransaction.replace(R.id.container, this.placeholderFragment).commit();
            			}
                    } else if (this.navigationDrawer.isDrawerOpen()) {
                        this.navigationDrawer.closeDrawer(); // 这种情况下只关闭更简洁一些
                    } else {
                        ret = super.onKeyDown(keyCode, event);// 让其他事件继续处理
                    }
                break;
            }
            default: {
                ret = super.onKeyDown(keyCode, event);// 让其他事件继续处理
            }
        }
        return ret;
    }

	@Override
	public void onFragmentInteraction(Uri uri) {
		
	}
	
	/**
	 * 显示推送信息
	 */
	private void showPushMessage(){
		PushCache cache = new PushCache(this);
		String pushMessageJsonString = cache.getCache();
		
		// A null or empty cache skips parsing but still reaches the clear at the end.
		if(null != pushMessageJsonString && !pushMessageJsonString.equals("") ){
			PopupMessage message = null;
	        try {  
	        		// trim() 一下去掉前后的空格
	            JSONObject json = new JSONObject(pushMessageJsonString.trim()); 
	            message = new PopupMessage(json);  
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
	        
	        // Malformed JSON leaves message null; the cache is cleared and the function returns
	        // early.
	        if(null == message){
	            cache.clear();
	            return;
	        }
	        
	        final PopupTask pushMessage = message.getTask();

	        		// Type 1 shows a toast, type 2 a dialog with read and not-read buttons; any
	        		// other type is dropped.
	        		switch(message.getMessageType()){
				case 1: // toast
					Toast.makeText(this, message.getMessage(), Toast.LENGTH_LONG).show();
					break;
				case 2: // 对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(message.getMessage())
							.setTitle(message.getTitle());
					// The message body, not its title, is what both listeners record under their
					// title key.
					String messageText = message.getMessage();
					builder.setPositiveButton(message.getPositiveText(),
							new CustomPushReadListener(this, pushMessage, messageText))
							.setNegativeButton(message.getNegativeText(),
									new CustomPushNotReadListener(this, messageText))
								.create().show();
					break;
				default:
	        		}
		}
		
		// Clearing after display means each cached push message is shown at most once.
		cache.clear();
	}

	/**
	 * umeng
	 */
	@Override
	public void onResume() {
	   super.onResume();
	   // Umeng session tracking pairs this call with MobclickAgent.onPause below.
	   MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	   super.onPause();
	   MobclickAgent.onPause(this);
	}

	
}
