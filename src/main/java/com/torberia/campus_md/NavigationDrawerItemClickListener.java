/*
 * Forwards a click on a drawer list row to NavigationDrawerFragment.selectItem, passing the row
 * position unchanged as the item index.
 */
package com.torberia.campus_md;

import android.view.View;
import android.widget.AdapterView;

class NavigationDrawerItemClickListener implements AdapterView.OnItemClickListener {

    final NavigationDrawerFragment drawer;

    NavigationDrawerItemClickListener(NavigationDrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawer.selectItem(position);
    }
}
