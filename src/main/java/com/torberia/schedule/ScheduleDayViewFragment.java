/*
 * Shows a student's timetable as seven swipeable day pages, Monday to Sunday, opened on today's
 * weekday. The course JSON comes from ScheduleStore when it is non-empty; otherwise, if online,
 * ScheduleConnectThread is started with the student's number and password while a loading dialog
 * is shown. renderCourses splits the "course" array into one ScheduleDayFragment per day, and
 * DayPagerAdapter serves those pages from the shared pages and weekdayTitles lists. An options
 * menu adds a desktop shortcut and switching back to ScheduleHomeActivity.
 */
package com.torberia.schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.data.ScheduleConnectThread;
import com.torberia.schedule.data.ScheduleStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDayViewFragment extends Fragment {


    /**
     * Created in onCreateView; an empty string from getCourseData means nothing is stored yet and
     * triggers a network fetch.
     */
    ScheduleStore cache;
    boolean paused = false;
    private ViewPager pager;
    /**
     * Filled by renderCourses; until then it is empty, so the pager adapter reports zero pages.
     */
    private ArrayList<Fragment> pages;
    /**
     * Appended to, never cleared, on each renderCourses call; the adapter only reads the first
     * pages.size() entries, which are always the same seven names.
     */
    ArrayList<String> weekdayTitles = new ArrayList<>();
    private StuInfo user;

    private ScheduleConnectThread courseTask;

    /**
     * The thread reports back through this handler; ScheduleMessageHandler receives this fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ScheduleMessageHandler(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_day_view, container, false);

        // 初始化学生信息
        user = new StuInfoStore(getActivity()).getStuInfo();

        // 初始化缓存
        cache = new ScheduleStore(getActivity());
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pagertab);
        pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLibrary));

        pages = new ArrayList<>();
        if ("".equals(cache.getCourseData())) {
            if (ApiRequest.isNetworkAvailable(getActivity())) {
                showLoadingDialog();
                // The request is sent as a query string of the student number and password from
                // StuInfoStore; the loading dialog is shown before the thread starts.
                courseTask = new ScheduleConnectThread(getActivity(), handler, "sno=" + user.getSno() + "&pwd=" + Uri.encode(user.getJwcPwd()),
                        "course", "table");
                courseTask.start();
            } else {
                ApiRequest.showNetworkDialog(getActivity());
            }
        } else {
            // Cached data skips the network and builds the pages immediately.
            renderCourses(cache.getCourseData());
        }
        return view;
    }




    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * 添加“创建快捷方式”和“切换到周视图”菜单项
     *
     * @param menu     菜单
     * @param inflater 菜单填充器
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 1 and 2 are the values onOptionsItemSelected switches on; both stay in the
        // overflow menu.
        menu.add(0, 1, 1, "创建快捷方式").setIcon(android.R.drawable.ic_menu_month).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 2, 1, "切换到周视图").setIcon(android.R.drawable.ic_menu_month).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 处理菜单项的点击
     *
     * @param item 被点击的菜单项
     * @return 父类的处理结果
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                createShortcut();
                break;
            case 2:
                // Both this case and the home button finish this activity and start
                // ScheduleHomeActivity, so the day view is not kept on the back stack.
                getActivity().finish();
                Intent intent = new Intent();
                intent.setClass(getActivity(), ScheduleHomeActivity.class);
                startActivity(intent);
                break;

            case android.R.id.home:
                getActivity().finish();
                startActivity(new Intent(getActivity(), ScheduleHomeActivity.class));
                break;
            default:
                break;
        }
        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 在桌面创建日视图课表的快捷方式
     */
    public void createShortcut() {
        Log.i("coder", "------createShortCut--------");
        // Uses the launcher's legacy install-shortcut broadcast; whether an icon appears depends
        // on the launcher, yet the success toast below is always shown.
        Intent shortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second icon when one with the same name already exists.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "课表日视图");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getActivity(),
                        R.drawable.kebiao_logo_96));
        Intent shortCut = new Intent(getActivity(), ScheduleDayViewActivity.class);
        // Launching from the desktop clears any existing task and starts a fresh one with the day
        // view as its root.
        shortCut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        shortCut.setAction(Intent.ACTION_MAIN);
        shortCut.addCategory(Intent.CATEGORY_LAUNCHER);
        // Marks the launch as coming from the shortcut so ScheduleDayViewActivity can tell it
        // apart.
        shortCut.putExtra("isShortCut", true);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortCut);
        getActivity().sendBroadcast(shortcutIntent);
        Toast.makeText(getActivity(), "日视图课表创建成功", Toast.LENGTH_SHORT).show();
    }


    void renderCourses(String courses) {
        try {
            // Expects {"course":[...]} with exactly seven inner arrays, index 0 being Monday; a
            // missing day throws JSONException, which is only printed, leaving the pager
            // unchanged.
            JSONArray ja = new JSONObject(courses).getJSONArray("course");
            ListFragment mon = new ScheduleDayFragment().newInstance(ja.getJSONArray(0), 0);
            ListFragment tues = new ScheduleDayFragment().newInstance(ja.getJSONArray(1), 1);
            ListFragment wed = new ScheduleDayFragment().newInstance(ja.getJSONArray(2), 2);
            ListFragment thur = new ScheduleDayFragment().newInstance(ja.getJSONArray(3), 3);
            ListFragment fri = new ScheduleDayFragment().newInstance(ja.getJSONArray(4), 4);
            ListFragment sat = new ScheduleDayFragment().newInstance(ja.getJSONArray(5), 5);
            ListFragment sun = new ScheduleDayFragment().newInstance(ja.getJSONArray(6), 6);
            // Clearing first means a second render replaces the seven pages instead of adding
            // seven more.
            pages.clear();
            pages.add(mon);
            pages.add(tues);
            pages.add(wed);
            pages.add(thur);
            pages.add(fri);
            pages.add(sat);
            pages.add(sun);

            weekdayTitles.add("星期一");
            weekdayTitles.add("星期二");
            weekdayTitles.add("星期三");
            weekdayTitles.add("星期四");
            weekdayTitles.add("星期五");
            weekdayTitles.add("星期六");
            weekdayTitles.add("星期日");

            // A new adapter on the child fragment manager ties the day pages to this fragment's
            // lifecycle.
            pager.setAdapter(new DayPagerAdapter(getChildFragmentManager()));
            pager.getAdapter().notifyDataSetChanged();
            // Opens on today's page using the Monday-first page order.
            pager.setCurrentItem(toPageIndex(new Date()));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so i is 0..6 and the table shifts it
     * to Monday-first order: Sunday gives a[0]=6, Wednesday gives DAY_OF_WEEK 4, i=3, a[3]=2; the
     * clamp keeps i from going below zero.
     */
    int toPageIndex(Date date) {
        int[] a = {6, 0, 1, 2, 3, 4, 5};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int i = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (i < 0) i = 0;
        return a[i];
    }

    /**
     * 用来维护ViewPager中Fragmeng显示的。
     */
    public class DayPagerAdapter extends FragmentStatePagerAdapter {


        public DayPagerAdapter(FragmentManager frm) {
            super(frm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page on
            // notifyDataSetChanged, so freshly rendered fragments replace the old ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return weekdayTitles.get(position);
        }
    }

    private Dialog loadingDialog = null;

    /**
     * Closes any earlier loading dialog so only one is on screen.
     */
    private void showLoadingDialog() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        loadingDialog = DialogUtils.createProgressDialog(getActivity(), "正在查询");

        loadingDialog.show();
    }

    /**
     * Exceptions from dismissing are printed and ignored, and the field is cleared only after a
     * successful dismiss.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
