/*
 * Forwards clicks from a second drawer list to selectItem. It adds primaryMenuCount to the
 * position, so with a count of 5, row 0 here selects item 5.
 */
package com.torberia.campus_md;

import android.view.View;
import android.widget.AdapterView;

class NavigationDrawerOffsetClickListener implements AdapterView.OnItemClickListener {

    final NavigationDrawerFragment drawer;

    NavigationDrawerOffsetClickListener(NavigationDrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawer.selectItem(drawer.primaryMenuCount + position);
    }
}
