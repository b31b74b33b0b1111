/*
 * Pages a list of fragments in a view pager, taking each page's title from a title list at the
 * same position, so that list must be at least as long as the fragment list. The two-argument
 * constructor fills in eight fixed term labels, newest first; the three-argument one uses the
 * caller's list.
 */
package com.torberia.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

public class SherlockFrgAdapter extends FragmentStatePagerAdapter {

	private List<SherlockFragment> fragments;
	private ArrayList<String> titleList;

	public SherlockFrgAdapter(FragmentManager fm) {
		super(fm);
	}

	public SherlockFrgAdapter(FragmentManager fm,
			List<SherlockFragment> fragments) {
		super(fm);
		this.fragments = fragments;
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

	public SherlockFrgAdapter(FragmentManager fm,
			List<SherlockFragment> fragments,ArrayList<String> titlelist) {
		super(fm);
		this.fragments = fragments;
		titleList = titlelist;
	}


	@Override
	public SherlockFragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public void addFragment(int location, SherlockFragment fragment) {
		fragments.add(location, fragment);
		this.notifyDataSetChanged();
	}
	
	public void addFragment(SherlockFragment fragment) {
		fragments.add(fragment);
		this.notifyDataSetChanged();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
		// so fragments that addFragment inserts at any index show up.
		return POSITION_NONE;
	}
}
