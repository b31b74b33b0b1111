/*
 * The library home screen: a toolbar with up navigation and a search action, and a tab strip bound
 * to a ViewPager that shows three fragments for current loans, favourites and loan history.
 * LibraryPagerAdapter supplies both the tab titles and the fragments, matched by the same
 * position. The activity also reports resume and pause to the analytics agent.
 */
package com.torberia.library;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.main.R;

public class LibraryHomeActivity extends AppCompatActivity  implements LoaningFragment.OnLoaningInteractionListener {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_home);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolBar);
        Log.e("campus_MD","library toolbar:"+toolbar);
        setSupportActionBar(toolbar);
        // The action bar is checked for null before the up arrow is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The navigation icon is tinted white with SRC_ATOP, which keeps its shape and replaces
        // its colours.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        ViewPager viewPager = (ViewPager) findViewById(R.id.library_home_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.lib_home_tabs);

        viewPager.setAdapter(new LibraryPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager makes one tab per adapter page and takes each tab's text from
        // getPageTitle, so titles and getItem must list pages in the same order.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_library_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.library_search_view:
                startActivity(new Intent(this, LibrarySearchActivity.class));
                // The transition is overridden right after startActivity, so the search screen
                // slides in from the right while this one leaves to the left.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                MobclickAgent.onEvent(this,"library_search");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Both handled cases still return the superclass result.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onFragmentInteraction(String id) {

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
    public class LibraryPagerAdapter extends FragmentPagerAdapter {

        /**
         * The length of this array sets the page count, and each index names the fragment that
         * getItem returns at that position.
         */
        private final String[] titles = new String[] {"正在借阅", "收藏", "历史借阅"};

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns the history fragment; getCount keeps
            // positions within 0 to 2. FragmentPagerAdapter calls getItem only when it holds no
            // fragment for that page, so each page gets a new instance once.
            if (position == 0) {
                return LoaningFragment.newInstance();
            } else if(position == 1) {
                return LibraryLikeFragment.newInstance();
            } else {
                return LoanedHistoryFragment.newInstance();
            }
        }
    }
}
