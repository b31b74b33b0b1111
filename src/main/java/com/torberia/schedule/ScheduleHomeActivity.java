/*
 * Hosts the weekly timetable screen: a toolbar whose title shows the current school week, and a
 * ScheduleHomeFragment found by id in the layout that draws the course grid. Toolbar menu items
 * either forward to the fragment (refresh), open the day view, or broadcast a launcher shortcut
 * back to this activity. Both the toolbar home button and the Back key look at ScheduleStore, and
 * when course data has been cached they finish with result code 3 so the caller can react.
 * showWeekPopup builds a 25-week list popup once and reuses it on later calls.
 */
package com.torberia.schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.schedule.data.ScheduleStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面的容器类
 * 主要分为了解回退菜单界面等功能
 */

public class ScheduleHomeActivity extends AppCompatActivity {

    /**
     * Taken from the layout in onCreate; the refresh menu item calls refreshCourses on it.
     */
    private ScheduleHomeFragment calendarFragment;
    protected TextView titleView;
    protected ListView weekListView;
    protected View weekPopupView;
    protected PopupWindow weekPopup;
    /**
     * Supplies the school week in onCreate, which sets the title and marks the current entry in
     * the week popup.
     */
    private AppPreferences weekHelper;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    /**
     * Read once in onCreate; the week popup labels and initial scroll position use this value, not
     * a fresh read.
     */
    int currentWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_home);
        // The toolbar title is blanked because tvTitle carries the week text instead.
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolBar);//工具栏View
        toolBar.setTitle(""); //设置标题
        setSupportActionBar(toolBar);    //调用方法,用Toolbar来替代原ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tints the up arrow white; the null check covers toolbars without a navigation icon.
        if (toolBar.getNavigationIcon() != null) {
            toolBar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        //获得日历Fragment的引用
        calendarFragment = (ScheduleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.calendar_fragment);
        titleView = (TextView) findViewById(R.id.tvTitle);
        weekHelper = new AppPreferences(this);
        currentWeek = weekHelper.getSchoolWeek();
        titleView.setText("第" + String.valueOf(currentWeek) + "周");
        // Clicks on the week title go to HomeActivityClickListener, which receives this activity.
        titleView.setOnClickListener(new HomeActivityClickListener(this));
    }

    //创建工具栏
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch breaks and then falls through to the superclass, so this always returns the
     * framework's default result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ScheduleStore sh = new ScheduleStore(ScheduleHomeActivity.this);
                // Result code 3 is set only when ScheduleStore holds non-empty course data;
                // otherwise the activity finishes with no explicit result.
                if (!sh.getCourseData().equals("")) {
                    ScheduleHomeActivity.this.setResult(3);
                }
                ScheduleHomeActivity.this.finish();
                break;
            case R.id.action_schedule_addShortCut:
                createDeskShortCut();
                break;
            // Refresh is delegated to the fragment, which refetches from the network even when a
            // cache exists.
            case R.id.action_schedule_refresh:
                ((ScheduleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.calendar_fragment)).refreshCourses();
                break;
            case R.id.action_schedule_dayView:
                Intent intent = new Intent(ScheduleHomeActivity.this,ScheduleDayViewActivity.class);
                ScheduleHomeActivity.this.startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 通过广播创建桌面快捷方式
     */
    public void createDeskShortCut() {
        Log.i("coder", "------createShortCut--------");
        // The launcher install action needs the shortcut name, icon and target intent as extras;
        // the broadcast is fire-and-forget.
        Intent shortCutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        shortCutIntent.putExtra("duplicate", false); // 不允许重复创建

        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "课表周视图");// 快捷方式的标题

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                .fromContext(ScheduleHomeActivity.this, R.drawable.kebiao_logo_96);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                iconRes);

        /*
         * 下面的intent是执行点击快捷方式时调用的原始Intent 对于快捷方式，附加的Intent都应该有Action和Category属性的
         * 否则就没法标志intent本身。 要不然仅仅根据Extra信息，不同的快捷方式之间就没区别了
         */
        Intent intent = new Intent(ScheduleHomeActivity.this, ScheduleHomeActivity.class);
        // The launcher intent opens this activity in a fresh task, clearing any existing one, and
        // the isShortCut extra marks launches from the shortcut.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("isShortCut", true);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        // 发送一个广播就可以创建一个快捷方式了。
        sendBroadcast(shortCutIntent);
        // The toast appears as soon as the broadcast is sent; the code does not wait for the
        // launcher to confirm anything.
        Toast.makeText(this, "周视图课表创建成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示周次列表弹窗
     */
    final void showWeekPopup(View parentView) {
        // The popup and its list are built on the first call only, so later calls reuse the same
        // labels and size.
        if (weekPopup == null) {
            LayoutInflater lay_inflater = (LayoutInflater) this
                    .getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            weekPopupView = lay_inflater.inflate(R.layout.schedule_week_list,
                    null);
            weekListView = (ListView) weekPopupView
                    .findViewById(R.id.week_listview_body);
            weekListView.setVerticalScrollBarEnabled(false);
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            // Lists weeks 1 to 25 and suffixes the current week; for currentWeek 7 item seven
            // reads 第7周(本周).
            for (int i = 1; i <= 25; i++) {
                Map<String, String> map = new HashMap<String, String>();
                if (i == currentWeek) {
                    map.put("week_index", "第" + i + "周(本周)");
                } else {
                    map.put("week_index", "第" + i + "周");
                }
                data.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(
                    this, data,
                    R.layout.schedule_week_list_item,
                    new String[]{"week_index"},
                    new int[]{R.id.week_list_item});
            weekListView.setAdapter(adapter);
            // List positions are zero-based, so week 7 scrolls to position 6.
            int selection = currentWeek - 1;
            weekListView.setSelection(selection);
            weekListView.setOnItemClickListener(new WeekItemClickListener(this));
            int width = titleView.getWidth();
            // Width is the title width plus 200 px and height a fixed 500 px; the title must
            // already be laid out for getWidth to be non-zero.
            weekPopup = new PopupWindow(weekPopupView, width + 200, 500);
        }
        // A focusable popup with a background drawable can be dismissed by touching outside it or
        // pressing Back.
        weekPopup.setFocusable(true);
        weekPopup.setBackgroundDrawable(new BitmapDrawable());
        // Shifted 100 px left of the anchor so the wider popup sits roughly centred under the
        // title.
        weekPopup.showAsDropDown(parentView, -100, 0);
    }

    /**
     * Back is consumed only when cached course data exists, mirroring the toolbar home button;
     * otherwise default handling closes the activity without result 3.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            ScheduleStore sh = new ScheduleStore(ScheduleHomeActivity.this);
            if (!sh.getCourseData().equals("")) {
                ScheduleHomeActivity.this.setResult(3);
                ScheduleHomeActivity.this.finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 统计
     */
    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent is told of resume and pause so it can track session time for this screen.
        MobclickAgent.onResume(this);
    }

    /**
     * 统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
