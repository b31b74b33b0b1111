/*
 * Hosts six news columns in a ViewPager and keeps a spinner in the custom action bar title in step
 * with the pager. The opening page comes from the intent extra "current", 0 when absent. Picking a
 * spinner entry moves the pager, and swiping the pager sets the spinner and the action bar
 * background for that page. Five pages are News_columns_fragment instances for columns 0 to 4 and
 * the sixth is a News_renwu_fragment, each given its channel from the channel array.
 */
package com.torberia.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.torberia.adapter.FragAdapter;
import com.torberia.assistant.BackButtonListener;
import com.torberia.bus.main.R;

import java.util.ArrayList;
import java.util.List;

public class News_content_activity extends SherlockFragmentActivity{
	private ViewPager vpager;
	private Spinner spinner;
	private ArrayAdapter abAdapter;
	private FragAdapter adapter;
	private Spinner spinner1;
	private RelativeLayout relaLayout;
	private ImageButton backBtn;
	private Intent intent;
	private int currentFlag;
	/**
	 * Server channel for each page in pager order; initViewPager reads indexes 0 to 5, so the
	 * array needs at least six entries.
	 */
	private int[] channel = {3,48,9,30,4,5};
	/**
	 * Same length as channel; every entry is set to 12 in onCreate before the fragments are built.
	 */
	private int[] pages = new int[channel.length];
	private ActionBar actionBar;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		setContentView(R.layout.news_content);
		context=this;
		vpager = (ViewPager) findViewById(R.id.news_content_vpager);
		for(int i = 0; i < channel.length; i++)
			pages[i] = 12;
		intent = getIntent();
		currentFlag = intent.getIntExtra("current", 0);
		actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.news_list_title);
		// initTitle runs before initViewPager because the page listener set there calls spinner1,
		// which initTitle assigns.
		initTitle();
		
		// A failure while building the pager is printed and the activity stays open without pages.
		try {
			initViewPager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Spinner entries come from the news_column array resource, and their order has to match the
	 * pager pages, since a selected position goes straight to setCurrentItem.
	 */
	public void initTitle(){
		relaLayout = (RelativeLayout) findViewById(R.id.title_layout);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		backBtn.setOnClickListener(new BackButtonListener(this));
		
		//设置spinner
		abAdapter = ArrayAdapter.createFromResource(this, R.array.news_column,
				android.R.layout.simple_spinner_dropdown_item);
		abAdapter.setDropDownViewResource(R.layout.news_title_spinner_item);	
		spinner1.setAdapter(abAdapter);		
		// The spinner and title colour start on the same index as the pager's first page, so all
		// three begin in step.
		spinner1.setSelection(currentFlag);
		ChangeTitleColor(currentFlag);
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected view is cast to TextView and restyled on every selection.
				TextView tv = (TextView) view;
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(22);
			    tv.setGravity(Gravity.CENTER);
				vpager.setCurrentItem(position);
			}		
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});	
	}
	
	/**
	 * Fragment i gets column i, so each column fragment caches under its own "Column<i>" file; the
	 * sixth fragment takes no column index.
	 */
	public void initViewPager(){
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(News_columns_fragment.NewInstance(0,pages[0],channel[0],context));
		fragments.add(News_columns_fragment.NewInstance(1,pages[1],channel[1],context));
		fragments.add(News_columns_fragment.NewInstance(2,pages[2],channel[2],context));
		fragments.add(News_columns_fragment.NewInstance(3,pages[3],channel[3],context));
		fragments.add(News_columns_fragment.NewInstance(4,pages[4],channel[4],context));
		fragments.add(News_renwu_fragment.NewInstance(pages[5],channel[5],context));
		adapter = new FragAdapter(getSupportFragmentManager(), fragments);
		vpager.setAdapter(adapter);
		vpager.setCurrentItem(currentFlag);
		vpager.setOnPageChangeListener(new PageChangeListener());
	}
	
	/**
	 * Only onPageSelected acts, mirroring the new page in the spinner and the action bar colour.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			spinner1.setSelection(position);
			ChangeTitleColor(position);
		}
	}

	/**
	 * Indexes 0 to 5 each map to one title drawable; any other index leaves the background
	 * unchanged.
	 */
	public void ChangeTitleColor(int currentPage){
		switch(currentPage){
		case 0: actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_zhxw_title_color));break;
		case 1: actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_wbd_title_color));break;
		case 2: actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_xysh_title_color));break;
		case 3: actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_jzzx_title_color));break;
		case 4: actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_shendu_title_color));break;
		case 5: actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.news_renwu_title_color));break;
		default: break;		
		}
	}
	
	/**
	 * Same index-to-drawable mapping as ChangeTitleColor, but applied to the title_layout view and
	 * with no default case.
	 */
	public void changeTitleStyle(int currentColumn){
		 switch (currentColumn) {

		        case 0: relaLayout.setBackgroundResource(R.drawable.news_zhxw_title_color);

		                break;
		                
		        case 1: relaLayout.setBackgroundResource(R.drawable.news_wbd_title_color);

		        		break;
		                
		        case 2: relaLayout.setBackgroundResource(R.drawable.news_xysh_title_color);

		                break;
		                
		        case 3: relaLayout.setBackgroundResource(R.drawable.news_jzzx_title_color);

		        		break;
		                
		        case 4: relaLayout.setBackgroundResource(R.drawable.news_shendu_title_color);

		                break;
		                
		        case 5: relaLayout.setBackgroundResource(R.drawable.news_renwu_title_color);

 		        		break;


		            }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		context=this;
		// MobclickAgent.onResume here and onPause below are paired so the analytics session covers
		// the time this screen is in front.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		context=this;
		MobclickAgent.onPause(this);
	}
}
