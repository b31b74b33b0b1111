/*
 * Pager adapter over a caller-supplied fragment list and a parallel title list: position i shows
 * fragments.get(i) under titles.get(i). The two-argument constructor fills eight fixed term
 * titles. The one-argument constructor leaves both lists unset.
 */
package com.torberia.extraapps.teacherclass;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TeacherPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;
	private ArrayList<String> titles;

	public TeacherPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public TeacherPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		titles = new ArrayList<String>();
		titles.add("2013-2014-2");
		titles.add("2013-2014-1");
		titles.add("2012-2013-2");
		titles.add("2012-2013-1");
		titles.add("2011-2012-2");
		titles.add("2011-2012-1");
		titles.add("2010-2011-2");
		titles.add("2010-2011-1");
	}

	public TeacherPagerAdapter(FragmentManager fm, List<Fragment> fragments,
			ArrayList<String> titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the element of the caller's own list, which the adapter shares with its owner.
		return fragments.get(position);
	}

	@Override
	public int getCount() {

		return fragments.size();
	}

	/**
	 * Inserting shifts the later fragments but not their titles, so the titles must be changed
	 * alongside to stay matched.
	 */
	public void addFragmentAt(int position,Fragment fragment) {
		this.fragments.add(position, fragment);
		this.notifyDataSetChanged();
	}

	public void addFragment(Fragment fragment) {
		this.fragments.add(fragment);
		this.notifyDataSetChanged();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must be at least as long as fragments; a shorter list throws
		// IndexOutOfBoundsException for the extra pages.
		return titles.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged, so
		// inserted fragments appear at their new positions.
		return POSITION_NONE;
	}

}
