/*
 * Supplies grade page fragments to a ViewPager through FragmentStatePagerAdapter. The fragment
 * list can be swapped at runtime with setFragments, and titles come from the list passed to the
 * constructor.
 */
package com.torberia.grades;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ScorePagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private ArrayList<String> titles;
    private List<String> tabNames;

    /**
     * Leaves fragments and titles null, so getCount and getItem throw until setFragments is
     * called.
     */
    public ScorePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    /**
     * The tabNames list is stored as the titles that getPageTitle reads.
     */
    public ScorePagerAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<String> tabNames) {
        super(fm);
        this.fragmentManager= fm;
        this.fragments = fragments;
        this.titles = tabNames;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * setFragments brings no titles, so a page without one has no title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles != null && position < this.titles.size() ? this.titles.get(position) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a
        // swapped list is always redrawn.
        return POSITION_NONE;
    }

    /**
     * Old fragments are removed in one transaction and run at once, so they are gone before the
     * pager rebuilds. The first call, with no list yet, skips this step.
     */
    public void setFragments(ArrayList fragments) {
            if (this.fragments != null)
            {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments)
                {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }
            this.fragments = fragments;
        notifyDataSetChanged();
    }
}
