/*
 * Contract for an indicator bound to a ViewPager: it gets page-change callbacks, selects items and
 * can pass changes on to another listener.
 */
package com.torberia.assistant;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator extends OnPageChangeListener {
	
	public void setViewPager(ViewPager view);
	
	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(OnPageChangeListener listener);

}
