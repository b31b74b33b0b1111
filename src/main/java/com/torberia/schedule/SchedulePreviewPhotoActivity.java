/*
 * Full-screen pager that previews the built-in timetable backgrounds and lets the user apply one.
 * initData builds one BackgroundItem per entry of ScheduleChoosePhotoActivity's parallel
 * resource-id and title arrays, and the pager shows them in that order, starting at the intent's
 * "position" extra. A popup with a header and footer, inflated from a separate layout, is toggled
 * by tapping a photo, the content text, the options menu or a key on the footer; each time it
 * opens, both bars slide in. Choosing "set" stores the current page's resource id, turns off the
 * custom background, logs an analytics event and returns to ScheduleHomeActivity.
 */
package com.torberia.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.PhotoUtilsActivity;
import com.torberia.schedule.util.ScheduleSettings;
import com.torberia.schedule.model.HackyViewPager;
import com.torberia.schedule.model.BackgroundItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SchedulePreviewPhotoActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Upper bounds handed to getSmallBitmapByRes for each page's bitmap.
     */
    private static final int THUMB_WIDTH  = 500;
    private static final int THUMB_HEIGHT = 500;

    RelativeLayout mainLayout;

    ViewPager viewPager;//页卡内容

    RelativeLayout menuLayout;
    RelativeLayout headerLayout;
    RelativeLayout footerLayout;

    ImageView backHomeView;//返回
    TextView pageText;
    TextView setView;//设置为课程表背景
    TextView contentText;//点击切换菜单

    Context context;

    ScheduleSettings scheduleSettings;

    private PopupWindow popupWindow;
    private View popupView;
    private int headerHeight;
    private int footerHeight;

    /**
     * Item i corresponds to index i of both background arrays; onClick relies on this when it
     * indexes weekcourse_bg_resid by the pager position.
     */
    private List<BackgroundItem> photoItems;//存放当前界面管理的图片信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_preview_photo);

        // The order matters. initViews reads photoItems.size(), initPopup uses menuLayout from
        // initViews, and the heights can only be measured once both bars are inflated.
        initData();
        initViews();
        initPopup();
        // Measured once, before the popup is ever shown; the heights become the slide distances in
        // togglePopup.
        headerHeight = measureHeight(headerLayout);
        footerHeight = measureHeight(footerLayout);

        viewPager.setAdapter(new PhotoPagerAdapter(photoItems));

        //获取当前位置
        int currentPosition = getIntent().getIntExtra("position", 0);

        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void initViews(){

        mainLayout = (RelativeLayout)findViewById(R.id.rl_schedule_preview_main);

        // The layout must declare this view as HackyViewPager, or the cast fails.
        viewPager = (HackyViewPager) findViewById(R.id.vp_schedule_preview);

        //获取布局
        popupView = View.inflate(this,R.layout.schedule_preview_photo_menu_item,null);

        menuLayout = (RelativeLayout)popupView.findViewById(R.id.rl_schedule_preview_menu_item);
        headerLayout = (RelativeLayout)popupView.findViewById(R.id.rl_schedule_preview_header);
        footerLayout = (RelativeLayout)popupView.findViewById(R.id.rl_schedule_preview_footer);

        backHomeView = (ImageView)popupView.findViewById(R.id.iv_schedule_preview_back_home);
        pageText = (TextView)popupView.findViewById(R.id.tv_schedule_preview_pos);
        contentText = (TextView)popupView.findViewById(R.id.tv_schedule_preview_content);
        setView = (TextView)popupView.findViewById(R.id.tv_schedule_preview_set);

        //从Intent取出当前位置坐标
        int index = getIntent().getIntExtra("position", 0);
        // index + 1 is added as integers before the string is joined, because evaluation runs left
        // to right. Position 2 of 5 items shows "3/5".
        pageText.setText(index + 1 + "/" + photoItems.size());

        //添加监听
        backHomeView.setOnClickListener(this);
        contentText.setOnClickListener(this);
        setView.setOnClickListener(this);
    }

    private void initData(){

        context = this;
        scheduleSettings = new ScheduleSettings(this);

        photoItems = new ArrayList<BackgroundItem>();

        // A saved id of 0 marks no item as selected, even if an array entry were 0.
        int drawableResId = scheduleSettings.getBackgroundResId();
        for(int i = 0; i < ScheduleChoosePhotoActivity.weekcourse_bg_resid.length; i++){

            BackgroundItem item = new BackgroundItem(ScheduleChoosePhotoActivity.weekcourse_bg_resid[i], ScheduleChoosePhotoActivity.weekcourse_bg_title[i]);
            if(drawableResId != 0 && drawableResId == ScheduleChoosePhotoActivity.weekcourse_bg_resid[i]){
                item.setSelected(true);
            }

            photoItems.add(item);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A placeholder item is added so that the menu key reaches onMenuOpened at all.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        togglePopup();
        // Returning false stops the system menu from opening, so only the custom popup appears.
        return false;
    }

    private int measureHeight(RelativeLayout layout){

        // UNSPECIFIED in both dimensions lets each bar report its natural height while it is not
        // yet attached to a window.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredHeight();
    }

    private void initPopup(){

        //初始化PopupWindow
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(menuLayout);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setFocusable(true);
        // Any key event on the footer toggles the popup. Returning false leaves the event
        // unconsumed, so it continues through normal dispatch.
        footerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                togglePopup();
                return false;
            }
        });
    }

    private void togglePopup(){

        if(popupWindow.isShowing()){
            popupWindow.dismiss();
        }else{
            // Opening slides the footer up from twice its height below and the header down from
            // its own height above, both over 500 ms.
            slideView(footerLayout,0,0,2 * footerHeight,0,500);
            slideView(headerLayout,0,0,-headerHeight,0,500);
            // mainLayout only supplies the window to attach to; the popup is pinned at the
            // top-left with no offset.
            popupWindow.showAtLocation(mainLayout, Gravity.LEFT|Gravity.TOP,0,0);
        }
    }

    private void slideView(View view, float fromX, float toX, float fromY, float toY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Uses the same one-based "n/total" format as initViews, for example page index 0 of 4
        // shows "1/4".
        String pos = (position + 1) + "/" + photoItems.size();
        pageText.setText(pos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.iv_schedule_preview_back_home:

                finish();
                break;
            case R.id.tv_schedule_preview_content:

                //切换菜单窗口
                togglePopup();
                break;
            case R.id.tv_schedule_preview_set:

                // The pager position is used directly as an index into both background arrays,
                // which works because photoItems was built in array order.
                int index = viewPager.getCurrentItem();

                ScheduleSettings settings = new ScheduleSettings(context);
                settings.setBackgroundResId(ScheduleChoosePhotoActivity.weekcourse_bg_resid[index]);
                Toast.makeText(context,"\u8bbe\u7f6e\u6210\u529f",Toast.LENGTH_SHORT).show();

                //关闭菜单窗口
                togglePopup();

                // Clears the custom-background flag in addition to storing the built-in resource
                // id.
                settings.setUseCustomBackground(false);

                //统计
                HashMap<String, String> map = new HashMap<String, String>();
                // The analytics event carries the title at the same index as the applied resource
                // id.
                map.put("schedule_bg_id", String.valueOf(ScheduleChoosePhotoActivity.weekcourse_bg_title[index]));
                MobclickAgent.onEvent(context, "course_bg", map);

                //关闭自身 回到课表
                Intent intent = new Intent(this, ScheduleHomeActivity.class);
                // With CLEAR_TOP, if ScheduleHomeActivity is already in the task, the activities
                // above it, including this one, are finished and it is brought to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
        }
    }

    /**
     * Builds each page lazily. instantiateItem creates a PhotoView holding a size-limited bitmap,
     * and destroyItem removes it when the pager drops that page.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private List<BackgroundItem> photos = null;

        public PhotoPagerAdapter(List<BackgroundItem> photos) {

            this.photos = photos;
        }

        @Override
        public int getCount() {

            return this.photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // The key returned by instantiateItem is the page view itself, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            BackgroundItem photo = photos.get(position);

            //解决OOM的方案  取部分图加载
            Bitmap bitmap = PhotoUtilsActivity.getSmallBitmapByRes(context.getResources(), photo.getResId(), THUMB_WIDTH, THUMB_HEIGHT);

            PhotoView view = new PhotoView(container.getContext());
            view.setImageBitmap(bitmap);

            //设置容器中添加 view
            container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //点击图片时切换菜单
            view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                public void onOutsidePhotoTap() {

                }

                @Override
                public void onPhotoTap(View view, float v, float v1) {

                    //点击事件
                    togglePopup();
                }
            });

            return view;
        }

        /**
         * 移除当前展示的图片
         * @param container
         * @param position
         * @param object
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }
    }
}
