/*
 * Hosts two swipeable pages in a ViewPager, one for activity items and one for notices, each an
 * Info_Custom_Fragment. onCreate styles the action bar and reads both cached list JSON strings
 * from MyPreference. Only then does it call initViewPager, which needs those strings and vp
 * already set. The refresh menu item is passed on to both pages, and the Home arrow closes the
 * screen. onResume and onPause report the screen to Umeng analytics.
 */
package com.torberia.infomation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.sso.SsoHandler;
import com.torberia.adapter.SherlockFrgAdapter;
import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

public class Info_Activity extends SherlockFragmentActivity {
    
    
	    
	    private Context mContext;

	    SsoHandler mSsoHandler;
	   
	    private ViewPager vp;
	    
	    
    private SherlockFrgAdapter adapter;
	  
    	String notice_limit="10";
    	
    	String activityList="";
    	String noticeList="";
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);	
	        MobclickAgent.onError(this);
 		   MobclickAgent.updateOnlineConfig(this);
	        setTitleStyle(this);
	        setContentView(R.layout.info__info_activity);
	        mContext=this;
	        vp=(ViewPager) findViewById(R.id.vpager);
	        // Both cached lists are read before initViewPager runs, because it uses them to decide
	        // whether to hand the pages cached JSON.
	        noticeList=MyPreference.getInstance(mContext).getNoticeList();
	        activityList=MyPreference.getInstance(mContext).getActivityList();
	        initViewPager();
	        	    
	    }
	    
	    /**
	     * Tries i from 7 up to m-1 and returns the first i whose remainder m % i lies in 6..12, or
	     * that divides m exactly while i is at most 12. If none matches it returns m, and for m of
	     * 7 or less the loop never runs and 7 comes back. Examples: m=20 gives 7 (20 % 7 = 6);
	     * m=24 gives 8 (24 % 7 = 3, then 24 % 8 = 0); m=8 gives 8.
	     */
	    public  int getProperLimit(int m){
	    	int i;
	    	for(i=7;i<m;i++){
	    		if(m%i>=6&&m%i<=12){
	    			return i;
	    		}
	    		if(m%i==0&&i<=12){
	    			return i;
	    		}
	    	}
			return i;
	    }
	    
	  
	    public void initViewPager(){
	    	List<SherlockFragment> fragments = new ArrayList<SherlockFragment>();
	    	// Only noticeList is tested. When it is empty, both pages are built without cached
	    	// JSON, even if activityList has some, and each waits for its own network load.
	    	// Otherwise both pages get their cached strings, and an empty activityList then yields
	    	// an empty first list.
	    	if(noticeList.length()==0){
	    		fragments.add(Info_Custom_Fragment.newInstance("activity"));		    		
		        fragments.add(Info_Custom_Fragment.newInstance("notice"));
	    	}else{
	    		fragments.add(Info_Custom_Fragment.newInstance(activityList,"activity"));		    		
		        fragments.add(Info_Custom_Fragment.newInstance(noticeList,"notice"));
	    	}
	        
	        // Titles follow the same order as fragments, so position 0 is the activity page and
	        // position 1 the notice page.
	        ArrayList<String> titleList = new ArrayList<String>();
	        titleList.add("活动");
	        titleList.add("通知");    
	        adapter = new SherlockFrgAdapter(getSupportFragmentManager(),fragments,titleList);
	        vp.setAdapter(adapter);
	        vp.setCurrentItem(0);
	        vp.setOnPageChangeListener(new VPageChangeListener());
	     }

	        /**
	         * Every callback is empty, so switching pages triggers nothing beyond the ViewPager's
	         * own behaviour.
	         */
	        private class VPageChangeListener implements ViewPager.OnPageChangeListener {
		     @Override
		     public void onPageScrollStateChanged(int arg0) {
			 }

		     @Override
		     public void onPageScrolled(int arg0, float arg1, int arg2) {
			 }

		     @Override
		    public void onPageSelected(int arg0) {
			}
		     }
    
	    @Override
	    public void onResume() {
	       super.onResume();        
	        // Paired with MobclickAgent.onPause in onPause, so the analytics session spans the
	        // time the screen is in front.
	        MobclickAgent.onResume(this);
	    }
		
		 @Override
		 public void onPause() {
		 	super.onPause();
		 	MobclickAgent.onPause(this);
		 }
		
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getSupportMenuInflater().inflate(R.menu.info, menu);
	         return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	boolean ret=false;
	        switch (item.getItemId()) {
	        // Home is the up arrow turned on by setTitleStyle; it closes this screen.
	        case android.R.id.home:
	        	finish();
	        	ret=true;
	            break;
	        // Forwards the item to the adapter's positions 0 and 1, which are the activity and
	        // notice pages in initViewPager's order; ret is left false in this case.
	        case R.id.info_refresh:
	        	adapter.getItem(0).onOptionsItemSelected(item);
	        	adapter.getItem(1).onOptionsItemSelected(item);
	        	break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
	        }
	        return ret;
	    }
	    
	    
	    /**
	     * Sets the info background and back icon and turns on home-as-up, which makes the icon
	     * deliver android.R.id.home to onOptionsItemSelected. This overload is the one onCreate
	     * uses; the public one below does the same for a SherlockActivity.
	     */
	    static void setTitleStyle(SherlockFragmentActivity sa){       
	  	    com.actionbarsherlock.app.ActionBar 
	  	     ab = sa.getSupportActionBar();
	  	    ab.setBackgroundDrawable(
	  	      sa.getResources().getDrawable(R.drawable.info_titlebg));
	  	    
	  	    ab.setIcon(R.drawable.info_titleback);
	  	    ab.setDisplayHomeAsUpEnabled(true);
	  	    
	  	       	   
	  	  }
	    /**
	     * Same styling as the overload above, for screens built on SherlockActivity instead of
	     * SherlockFragmentActivity.
	     */
	    public static void setTitleStyle(SherlockActivity sa){       
		  	    com.actionbarsherlock.app.ActionBar 
		  	     ab = sa.getSupportActionBar();
		  	    ab.setBackgroundDrawable(
		  	      sa.getResources().getDrawable(R.drawable.info_titlebg));
		  	    
		  	    ab.setIcon(R.drawable.info_titleback);
		  	    ab.setDisplayHomeAsUpEnabled(true);
		  	    
		  	    
		  	    
		  }
}
