/*
 * Pages a list of fragments with matching titles in a pager. setFragments swaps in a new list: it
 * first removes every old fragment in one transaction that runs at once, then replaces the list
 * and calls notifyDataSetChanged. getItemPosition reports POSITION_NONE for every page, so that
 * notify makes the pager drop all pages and ask for each again through getItem.
 */
package com.torberia.grades;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配指定学期
 */
public class ScoreFragAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private ArrayList<String> titles;
    private List<String> pageNames;

    /**
     * titles needs at least as many entries as fragments, because getPageTitle reads it at the
     * same position.
     */
    public ScoreFragAdapter(FragmentManager fm, List<Fragment> fragmentList, ArrayList<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragmentList;
        this.titles = titles;
    }

    public ScoreFragAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int arg0) {

        return fragments.get(arg0);
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        //必须复写，否则数据不会更新
        return POSITION_NONE;
    }


    public void setFragments(ArrayList fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            // executePendingTransactions runs the removals now, so the old fragments are gone
            // before the pager asks for the new ones.
            fragmentManager.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }
}
