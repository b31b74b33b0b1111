/*
 * Builds the news home screen: a banner Gallery above a ViewPager with two pages (the latest list
 * and the navigation tiles) and a circle indicator. The banner first shows four cached entries
 * from the "HomePic" preferences. A worker thread then fetches the banner list, writes it back to
 * the preferences and posts it to bannerListHandler. A second thread sends CHANGE_BANNER every 3
 * s, and mHandler moves the gallery one item by a simulated key press. Tapping a banner opens
 * News_details_activity with the item's id and a column mapped from its channel.
 */
package com.torberia.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.torberia.adapter.FragAdapter;
import com.torberia.adapter.ImageAdapter;
import com.torberia.assistant.BackButtonListener;
import com.torberia.assistant.CirclePageIndicator;
import com.torberia.assistant.ConnectServer;
import com.torberia.assistant.ScreenSize;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

public class News_main_activity extends SherlockFragmentActivity{
	/**
	 * Filled only by bannerListHandler after a fetch. While it is empty, taps on the cached banner
	 * do nothing because the click listener checks its size.
	 */
	private List<ImageAndText> dataList = new ArrayList<ImageAndText>();
	private ViewPager vp;
	private FragAdapter adapter;
	private ActionBar actionBar;
	private TextView titleText;
	private ImageView backBtn;
	private RelativeLayout relaLayout;
	private Gallery gallery;
	private SharedPreferences sp;
	/**
	 * The message code the timer thread sends and mHandler switches on.
	 */
	public final static int CHANGE_BANNER = 0x01;
	/**
	 * Static flag set in onStart and cleared in onStop.
	 */
	static boolean active = false;
	// Per-instance state polled by this activity's banner thread, which waits while started is false.
	private volatile boolean started = false;
	/**
	 * Volatile so the timer thread sees it; set in onDestroy to end that thread's loops.
	 */
	private volatile boolean destroyed = false;

	@Override
	public void onStart(){
		super.onStart();
		active = true;
		started = true;
	}
	@Override
	public void onStop(){
		super.onStop();
		active = false;
		started = false;
	}
	@Override
	public void onDestroy(){
		// Set before super so the timer thread can stop as early as possible.
		destroyed = true;
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread. It swaps in a gallery adapter built from the fetched list and keeps
	 * the same items in dataList for tap lookups.
	 */
	public Handler bannerListHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			List<ImageAndText> mList = (List<ImageAndText>) msg.obj;
			dataList.clear();
			dataList.addAll(mList);
			gallery.setAdapter(new ImageAdapter(News_main_activity.this, mList));
			gallery.setSelection(3);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_main);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		
		// Must come after setContentView because it looks up the gallery. It also starts both
		// background threads.
		initHomePic();
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.news_title);
		
		titleText = (TextView)findViewById(R.id.title_txt);
		titleText.setText("新闻经纬");
		backBtn = (ImageView)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new BackButtonListener(this));
		relaLayout = (RelativeLayout)findViewById(R.id.title_layout);
		
		// Opaque ARGB colour for the title bar.
		relaLayout.setBackgroundColor(0xff5b5cac);
		
		vp = (ViewPager)findViewById(R.id.news_home_vpager);
		initViewPager();
		
		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(vp);
		indicator.setBackgroundColor(0x33cccccc);
		// Radius of 5 dip scaled by density, e.g. 10 px at density 2.0.
		indicator.setRadius(5 * ScreenSize.SCREENDENSITY);
		indicator.setFillColor(0x4700a5ff);
		indicator.setStrokeColor(0xff5b5cac);
		indicator.setStrokeWidth(1 * ScreenSize.SCREENDENSITY);
		
	}
	 
	/**
	 * Page 0 is the latest list and page 1 is the navigation tiles; the indicator follows this
	 * order.
	 */
	public void initViewPager(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new News_latest_fragment1());
		fragments.add(new News_navigation_fragment());
		
		adapter = new FragAdapter(getSupportFragmentManager(), fragments);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
	}
	
	public void initHomePic(){

		gallery = (Gallery) findViewById(R.id.gallery);
		// Placeholder adapter, replaced a few lines below by one built from the cache.
		gallery.setAdapter(new ImageAdapter(News_main_activity.this,""));
		gallery.setOnItemClickListener(new ItemClickListener());
		
		List<ImageAndText> mList = new ArrayList<ImageAndText>();
		// Reads slots pic0 to pic3. The defaults are url "", id 0, channel 9, title "" and size 1.
		for(int i = 0;i<4;i++){
			String t = "pic"+Integer.toString(i);
			ImageAndText temp = new ImageAndText();
			sp = getSharedPreferences("HomePic", MODE_PRIVATE);
			temp.setImageUrl(sp.getString(t + "ImageUrl", ""));
			temp.setID(sp.getInt(t+"Id", 0));
			temp.setChannel(sp.getInt(t+"Channel", 9));
			temp.setText(sp.getString(t+"Title", ""));
			temp.setImageSize(sp.getLong(t+"ImageSize", 1));
			mList.add(temp);
		}
		gallery.setAdapter(new ImageAdapter(News_main_activity.this, mList));
		gallery.setSelection(3);

		// On a worker thread: fetch the banner list, cache it, then post it to bannerListHandler.
		Runnable picRunnable= new Runnable(){
			public void run(){
				List<ImageAndText> list = News_GetList.getBannerList(News_main_activity.this);
				saveInSharedPreferences(list);
				Message msg = bannerListHandler.obtainMessage(0);
				msg.obj = list;
				msg.sendToTarget();
			}
			// Writes one slot per item. More than four items also fills pic4 and above, which
			// initHomePic never reads. Fewer than four leaves the older slots in place.
			void saveInSharedPreferences(List<ImageAndText> mList){
				for(int i=0;i<mList.size();i++){
					String t = "pic"+Integer.toString(i);
					ImageAndText iat = mList.get(i);
					sp = getSharedPreferences("HomePic", MODE_PRIVATE);
					sp.edit().putString(t+"ImageUrl", iat.getImageUrl().toString()).commit();
					sp.edit().putInt(t+"Id", iat.getID()).commit();
					sp.edit().putInt(t+"Channel", iat.getChannel()).commit();
					sp.edit().putString(t+"Title", iat.getText().toString()).commit();
					sp.edit().putLong(t+"ImageSize", iat.getImageSize()).commit();
				}
			
			}
		};
		
		
		// When offline, the banner keeps its cached items and setNetwork is called instead.
		if(ConnectServer.isNetworkAvailable(this)){	
			new Thread(picRunnable).start();
		}
		else{
			ConnectServer.setNetwork(News_main_activity.this);
		}
		// Sends CHANGE_BANNER every 3 s, then sleeps in 3 s steps while the
		// activity is stopped. The loop ends once the activity is destroyed.
		new Thread(new Runnable(){
				public void run(){
					while(!destroyed){
						mHandler.sendEmptyMessage(CHANGE_BANNER);
						try {
							Thread.sleep(3000);
							while(!started && !destroyed){
								Thread.sleep(3000);
							}
						} catch (InterruptedException e) {	
							// An interrupt is only logged, and the outer loop carries on.
							e.printStackTrace();
						}
					}
				}
			}).start();
	}
	
	public class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,/* AdapterView的这个参数*/
								View v,/* 点击的那个item */
								int position,/* 点击item的位置 */
								long id/* 点击item的id */) {
			if(dataList.size()>0){
				// Wraps the gallery position twice. With 3 items, position 6 gives 6%4=2, then
				// 2%3=2; position 7 gives 3, then 3%3=0.
				int posi = position % 4;
				// A local that starts at 0, so an unmatched channel sends column 0.
				int column=0;
				ImageAndText iat = dataList.get(posi % dataList.size());
				Intent intent = new Intent();
				intent.setClass(News_main_activity.this, News_details_activity.class);
				intent.putExtra("id", iat.getID());
				switch(iat.getChannel()){
					case 48:
						column=1;
						break;
					case 30:
						column=3;
						break;
					case 4:
						column=4;
						break;
					case 3:
						column=0;
						break;
					case 9:
						column=2;
						break;
					case 5:
						column=5;
						break;		
				}
				intent.putExtra("column",column);
				startActivity(intent);
			}
	}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private Handler mHandler = new Handler() {
		int position;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case News_main_activity.CHANGE_BANNER:
				position = gallery.getSelectedItemPosition();
				    // At the last item it sends a left key, otherwise a right key. With 4 items
				    // the selection moves 0→1→2→3, then 3→2, 2→3, and so on, alternating between
				    // the last two.
				    if(position >= gallery.getCount() - 1){
				    	int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
				    	gallery.onKeyDown(keyCode, null);
				    } else {
				    	int keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
				    	gallery.onKeyDown(keyCode, null);
				    }
				break;
			}
		}
	};
}
