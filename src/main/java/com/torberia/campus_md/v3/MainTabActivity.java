/*
 * Hosts the main screen, a ViewPager of four fragments driven by a TabLayout whose tabs use a
 * custom icon-and-title view. onCreate decodes the tab bitmaps into static arrays, builds the
 * fragment list and adapter, binds the tabs to the pager, then installs a selection listener. That
 * listener swaps the icon, title color and status bar style using the index stored in each tab's
 * tag. The pager starts on index 1, so the first icon set in setupTabItem and the manual
 * setSelected call in setupTabs both assume that index. Once the UI is built it checks storage
 * permissions and, when they are held, runs the update check of AppDownloadHelper.
 */
package com.torberia.campus_md.v3;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.appdownload.AppDownloadHelper;
import com.torberia.bus.main.R;
import com.torberia.campus_md.v3.appcenter.AppCenterFragment;
import com.torberia.campus_md.v3.firstpage.FirstpageFragment;
import com.torberia.campus_md.v3.mine.MineFragment;
import com.torberia.campus_md.v3.news.NewsFragment;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends AppCompatActivity {
    private static final String TAG = "MTABACT_iz_v3";

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * With four pages, a limit of 3 on either side keeps every page created once it has been
     * built; a lower value lets the pager destroy fragment views far from the current page.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;
    /**
     * The length of TAB_TITLES sets the page count, the size of the fragment list and the tab
     * loop; adding a title needs matching entries in both icon arrays and a case in
     * createFragment.
     */
    private static String[] TAB_TITLES = {"首页", "应用", "资讯", "我的"};
    /**
     * These arrays are static, so every instance of the activity shares them and each run of
     * loadTabIcons overwrites them; slot i holds the icon for tab i.
     */
    private static Bitmap[] SELECTED_ICONS = {null, null, null, null};
    private static Bitmap[] UNSELECTED_ICONS = {null, null, null, null};
    private static int SELECTED_COLOR = Color.parseColor("#3296FA");
    private static int UNSELECTED_COLOR = Color.parseColor("#A5A5A5");

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHeights.setStatusBarColor(this, 0xFFFFFF, true); // 让activity支持沉浸式状态栏
        setContentView(R.layout.activity_main_tab);
        // Must run before setupTabs, which reads these arrays to give each tab its first icon.
        loadTabIcons();                              // load the prepared icons
        tabLayout = findViewById(R.id.tab_main);     // 选项卡容器
        viewPager = findViewById(R.id.viewPager_mainContent); // TabContentPager
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT); // 以免反复创建Fragment
        // The adapter must be set before setupTabs, because setupWithViewPager builds the tabs
        // from the adapter's pages; without it getTabAt returns null and setupTabItem skips every
        // tab.
        setupViewPager();
        setupTabs();
        // The listener is added after the tabs exist, and the starting selection state is set by
        // hand in setupTabs, not through this listener.
        setupTabListener();
        viewPager.setCurrentItem(1);                 // 启动默认显示为应用中心
        requestStoragePermissions();                 // 在Activity加载完毕申请存储权限
    }

    /**
     * Slots 0 to 3 follow TAB_TITLES order; the drawables ending in 2 fill the selected set and
     * the plain ones fill the unselected set.
     */
    private void loadTabIcons() {
        SELECTED_ICONS[0] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_firstpage2);
        SELECTED_ICONS[1] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_appcenter2);
        SELECTED_ICONS[2] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_info2);
        SELECTED_ICONS[3] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_mine2);
        UNSELECTED_ICONS[0] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_firstpage);
        UNSELECTED_ICONS[1] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_appcenter);
        UNSELECTED_ICONS[2] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_info);
        UNSELECTED_ICONS[3] = BitmapFactory.decodeResource(getResources(),
                R.drawable.tabitem_mine);
    }

    private void setupTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A zero-height indicator hides the underline, so icon and title color are the only signs
        // of selection.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Builds the tab list from the adapter's page titles, replacing any tabs that were already
        // there.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            setupTabItem(tabLayout.getTabAt(i), i);
        }
        // Marks the start tab's custom view as selected, matching the selected icon given to index
        // 1 in setupTabItem and the setCurrentItem(1) call in onCreate.
        tabLayout.getTabAt(1).getCustomView().setSelected(true);
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // Each fragment is created once and kept in this list; the adapter hands out these
            // same instances, so position i always maps to the fragment from createFragment(i).
            fragments.add(createFragment(i));
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 改变选中的tab的信息,展示图像和颜色
                View tabView = tab.getCustomView();
                ImageView iconView = tabView.findViewById(R.id.imageView_tabItem); // 查找icon
                TextView titleView = tabView.findViewById(R.id.textView_tabItem);  // 查找title
                titleView.setTextColor(SELECTED_COLOR); // 改变文本颜色
                // setupTabItem stored the index as an Integer tag, which this cast unboxes; a tab
                // without that tag would throw here.
                int selectSeq = (Integer) tab.getTag(); // 获得选中页的序号
                Log.d(TAG, "onTabSelected: " + selectSeq);
                iconView.setImageBitmap(SELECTED_ICONS[selectSeq]);
                // Every case passes the same color and differs only in the boolean flag, which is
                // false for index 3 and true for the others.
                switch (selectSeq) { // 每个页改变状态栏对应的背景色
                    case 0:
                        StatusBarHeights.setStatusBarColor(MainTabActivity.this, 0xFFFFFF, true);
                        break;
                    case 1:
                        StatusBarHeights.setStatusBarColor(MainTabActivity.this, 0xFFFFFF, true);
                        break;
                    case 2:
                        StatusBarHeights.setStatusBarColor(MainTabActivity.this, 0xFFFFFF, true);
                        break;
                    case 3:
                        StatusBarHeights.setStatusBarColor(MainTabActivity.this, 0xFFFFFF, false);
                        break;
                }
                Log.d("iz_v0", "onTabSelected(): selectSeq" + selectSeq);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                ImageView iconView = tabView.findViewById(R.id.imageView_tabItem);
                TextView titleView = tabView.findViewById(R.id.textView_tabItem);
                titleView.setTextColor(UNSELECTED_COLOR);
                int selectSeq = (Integer) tab.getTag();
                Log.d(TAG, "onTabUnselected: " + selectSeq);
                // Restores the unselected bitmap on the tab that lost selection while
                // onTabSelected handles the new one, so together they keep exactly one tab showing
                // its selected icon.
                iconView.setImageBitmap(UNSELECTED_ICONS[selectSeq]);
                Log.d("iz_v0", "onTabUnselected(): selectSeq" + selectSeq);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again only logs; it triggers no scroll or refresh.
                Log.d(TAG, "onTabReselected: " + tab.getTag());
            }
        });
    }

    private void setupTabItem(final TabLayout.Tab tab, final int index) {
        // Guards against a null tab from getTabAt or an index that has no title, leaving that tab
        // without a custom view.
        if (tab == null || index >= TAB_TITLES.length) {
            return;
        }
        tab.setCustomView(R.layout.item_tab_layout_custom);
        tab.setTag(index); // set the tag as the index
        View tabView = tab.getCustomView();
        // The custom view's parent is the tab's own view, which also gets the index tag and the
        // click handlers below, so a tap anywhere on the tab is handled.
        View tabParent = (View) tabView.getParent();
        tabParent.setTag(index);
        ImageView iconView = tabView.findViewById(R.id.imageView_tabItem); // icon
        TextView titleView = tabView.findViewById(R.id.textView_tabItem); // title
        LinearLayout bg_iv = tabView.findViewById(R.id.ll_f); // 整个元素
        titleView.setText(TAB_TITLES[index]);
        // Only index 1 starts with its selected icon, matching the page the pager opens on.
        if (index == 1) {
            iconView.setImageBitmap(SELECTED_ICONS[index]); // 初始化选中项
        } else {
            iconView.setImageBitmap(UNSELECTED_ICONS[index]);
        }

        tabParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // select() fires the selection listener, which updates the icons and colors, and
                // setupWithViewPager moves the pager to the matching page.
                tab.select();
            }
        });

        tabParent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows the tab title as a toast and returns true, consuming the
                // event so no click follows.
                Toast.makeText(MainTabActivity.this, TAB_TITLES[index], Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Indexes outside the cases return null; since TAB_TITLES has length 4, only 0 to 3 are passed
     * in.
     */
    private Fragment createFragment(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new FirstpageFragment();
                break;
            case 1:
                fragment = new AppCenterFragment();
                break;
            case 2:
                fragment = new NewsFragment();
                break;
            case 3:
                fragment = new MineFragment();
                break;
            case 4:
                fragment = new FirstpageFragment();
                break;
        }
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * This inner class reads the activity's fragments list, so setupViewPager must fill that list
     * before the adapter is attached.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; FragmentPagerAdapter calls getItem only when its
            // FragmentManager holds no fragment for that position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }


    /**
     * The update check runs at once only if both permissions are already granted; if either is
     * missing, both are requested and the check waits for onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)) {
            AppDownloadHelper.checkForUpdate(this);  // 已获得存储权限则直接执行,否则先申请权限
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // Only grantResults[0], the read permission in request order, decides the outcome;
                // an empty array, which occurs when the request is interrupted, falls through to
                // the denial toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppDownloadHelper.checkForUpdate(this);
                } else { // permission denied
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
