/*
 * Lets the user choose the course-schedule background, either from the built-in images or from a
 * photo picked and cropped from the device. onCreate first builds the list of built-in
 * backgrounds, marking the one whose id matches the stored setting, and then shows that list in a
 * three-column grid with a header; tapping an item opens a preview screen. The local-photo button
 * starts the pick flow inherited from PhotoUtilsActivity, which reports back through
 * OnPhotoFeedback. That callback crops the image into a file and later reads it back, and on
 * success it turns on the custom background and returns to ScheduleHomeActivity.
 */
package com.torberia.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.campus_md.utils.PhotoUtilsActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.adapter.BackgroundAdapter;
import com.torberia.schedule.util.ScheduleSettings;
import com.torberia.schedule.model.RecyclerViewHeader;
import com.torberia.schedule.model.BackgroundItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduleChoosePhotoActivity extends PhotoUtilsActivity implements
		View.OnClickListener {

	private static final int REQUEST_PHOTO = 1;

	/**
	 * Parallel to weekcourse_bg_title: index i of each array describes the same background, and
	 * the loop in initBackgrounds reads both arrays up to this array's length, so the two must
	 * stay the same size.
	 */
	public static final int weekcourse_bg_resid[] = {
			R.drawable.ic_week_course_bg_jx,
			R.drawable.ic_week_course_bg_fs,
			R.drawable.ic_week_course_bg_nhly,
			R.drawable.ic_week_course_bg_xf,
			R.drawable.ic_week_course_bg_yhj,
			R.drawable.ic_week_course_bg_waiting };
	public static final String weekcourse_bg_title[] = { "见隙", "风笙", "南湖掠影",
			"煦风", "樱花季", "等待" };

	Toolbar toolbar;
	Context context;

	ScheduleSettings settings;

	List<BackgroundItem> backgrounds;
	RecyclerViewHeader header;
	TextView localPhotoButton;
	RecyclerView photoList;
	BackgroundAdapter adapter;
	private CookieFlagStore cookieFlagStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_choose_photo);

		toolbar = (Toolbar) findViewById(R.id.toolBar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Tints the up arrow white; the icon is the one enabled by setDisplayHomeAsUpEnabled just
		// above.
		toolbar.getNavigationIcon().setColorFilter(
				getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

		// Order matters: initBackgrounds fills backgrounds and settings, and
		// initPhotoList hands that list to the adapter, so swapping the calls would give
		// the adapter a null list.
		initBackgrounds();
		initPhotoList();
	}

	private void initBackgrounds() {
		context = this;
		settings = new ScheduleSettings(this);
		cookieFlagStore = new CookieFlagStore(this);

		backgrounds = new ArrayList<BackgroundItem>();
		int background_id = settings.getBackgroundResId();
		for (int i = 0; i < weekcourse_bg_resid.length; i++) {
			BackgroundItem item = new BackgroundItem(weekcourse_bg_resid[i],
					weekcourse_bg_title[i]);
			// A stored id of 0 marks no item; otherwise only the item whose resource equals the
			// stored id is selected. For example, a stored id equal to the third resource selects
			// "南湖掠影".
			if ((background_id != 0)
					&& (background_id == weekcourse_bg_resid[i]))
				item.setSelected(true);
			backgrounds.add(item);
		}
	}

	private void initPhotoList() {
		header = (RecyclerViewHeader) findViewById(R.id.rv_schedule_choose_header);
		localPhotoButton = (TextView) findViewById(R.id.tv_schedule_choose_localphoto);
		localPhotoButton.setOnClickListener(this);
		photoList = (RecyclerView) findViewById(R.id.rv_schedule_photo);
		photoList.setLayoutManager(new GridLayoutManager(this, 3));
		header.attachTo(photoList);
		photoList.setItemAnimator(new DefaultItemAnimator());
		photoList.setHasFixedSize(true);
		adapter = new BackgroundAdapter(this, backgrounds);
		adapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, String position) {
				// The adapter reports the position as text; only non-negative values open the
				// preview, which gets the index into backgrounds as the "position" extra.
				if (Integer.parseInt(position) >= 0) {
					int intPosition = Integer.parseInt(position);
					Intent intent = new Intent(
							ScheduleChoosePhotoActivity.this,
							SchedulePreviewPhotoActivity.class);
					intent.putExtra("position", intPosition);
					startActivity(intent);
				}
			}
		});
		photoList.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up closes this screen; the item is still passed on to the superclass afterwards.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_schedule_choose_localphoto) {
			pickImage();
		}
	}

	/**
	 * Both the crop step and the read step build the same path, so the read finds the file the
	 * crop wrote. A student with card number 123 gets "/123.jpg&w=400"; with no student info or an
	 * empty card number the name is "/coursebg.jpg&w=400".
	 */
	@Override
	public void OnPhotoFeedback(int requestCode, Uri uri) {
		String filename;
		StuInfo info = new StuInfoStore(this).getStuInfo();
		if(info == null || info.getCardno() == null || info.getCardno().equals(""))
		{
			filename = "/coursebg.jpg&w=400";	
		}else
		{
			filename = "/" + info.getCardno() + ".jpg&w=400";
		}
		
		// Codes 33 and 35 pass the picked uri to cutPhoto, which crops it to 500x500 at that path;
		// codes 34 and 36 load the image back from the same path. Any other code is ignored.
		switch (requestCode) {
		case 33:
			cutPhoto(33, uri, 500, 500, makeAbsolutePath(
					ScheduleChoosePhotoActivity.this, "/com.torberia.bus.main/files/coursephoto", filename));
			break;
		case 34:
			Bitmap photo = getBitmapByPath(makeAbsolutePath(
					ScheduleChoosePhotoActivity.this, "/com.torberia.bus.main/files/coursephoto",
					filename));

			// A null bitmap means the file could not be read. A toast is shown and the settings
			// are left unchanged.
			if (photo == null) {
				Toast.makeText(ScheduleChoosePhotoActivity.this, "图片操作失败",
						Toast.LENGTH_SHORT).show();

			} else {
				// The custom-background flag is set only after the cropped image has loaded.
				settings.setUseCustomBackground(true);

				Intent intent = new Intent(ScheduleChoosePhotoActivity.this,
						ScheduleHomeActivity.class);
				// CLEAR_TOP brings back an existing ScheduleHomeActivity and removes the
				// activities above it, this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case 35:
			cutPhoto(35, uri, 500, 500, makeAbsolutePath(
					ScheduleChoosePhotoActivity.this, "/com.torberia.bus.main/files/coursephoto", filename));
			break;
		case 36:
			Bitmap photo2 = getBitmapByPath(makeAbsolutePath(
					ScheduleChoosePhotoActivity.this, "/com.torberia.bus.main/files/coursephoto",
					filename));

			if (photo2 == null) {
				Toast.makeText(ScheduleChoosePhotoActivity.this, "图片操作失败",
						Toast.LENGTH_SHORT).show();

			} else {
				settings.setUseCustomBackground(true);

				Intent intent = new Intent(ScheduleChoosePhotoActivity.this,
						ScheduleHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		}
	}
	

}
