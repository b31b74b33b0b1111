/*
 * Pages through a list of fragments endlessly. The pager is told there are 1000 pages, and each
 * page index is folded onto the fragment list and the title list by taking it modulo the fragment
 * count. Because getItemPosition answers POSITION_NONE, each notifyDataSetChanged after
 * addFragment makes the pager recreate its pages instead of keeping the earlier ones.
 */
package com.torberia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragAdapterForKebiao extends FragmentStatePagerAdapter {

    private List<Fragment> fragments; // 每个Fragment对应一个Page
    private ArrayList<String> titleList;

    public FragAdapterForKebiao(FragmentManager fm) {
        super(fm);
    }

    public FragAdapterForKebiao(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // These are the default titles for the two-argument form. The title list needs at least as
        // many entries as there are fragments, because titles use the same modulo index.
        titleList = new ArrayList<String>();
        titleList.add("2013-2014-2");
        titleList.add("2013-2014-1");
        titleList.add("2012-2013-2");
        titleList.add("2012-2013-1");
        titleList.add("2011-2012-2");
        titleList.add("2011-2012-1");
        titleList.add("2010-2011-2");
        titleList.add("2010-2011-1");
    }

    public FragAdapterForKebiao(FragmentManager fm, List<Fragment> fragments, ArrayList<String> arraylist) {
        super(fm);
        this.fragments = fragments;
        titleList = arraylist;
    }

    @Override
    public Fragment getItem(int position) {
        // With 8 fragments, page 1003 shows fragment 1003 % 8 = 3.
        return fragments.get(position % fragments.size());
    }

    @Override
    public int getCount() {
        // 页数固定为1000，配合取模实现循环翻页
        return 1000;
    }
    
    public void addFragment(int location,Fragment fragemnt) {
        // Inserting shifts every later fragment, so after the refresh an existing page index may
        // map to a different fragment.
        fragments.add(location, fragemnt);
        notifyDataSetChanged();
    }
    public void addFragment(Fragment fragemnt){
        fragments.add(fragemnt);
        notifyDataSetChanged();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position % fragments.size());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    };

}
