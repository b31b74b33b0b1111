/*
 * Opens RobotHomeActivity from the drawer fragment when clicked, but only while the drawer's cache
 * reports a logged-in user. Otherwise the click does nothing.
 */
package com.torberia.campus_md;

import android.content.Intent;
import android.view.View;

import com.torberia.tokenrobot.RobotHomeActivity;

class RobotHomeClickListener implements View.OnClickListener {

    final NavigationDrawerFragment drawer;

    RobotHomeClickListener(NavigationDrawerFragment drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        if(drawer.cache.isRobotState()) {
            Intent it = new Intent();
            it.setClass(drawer.getActivity(), RobotHomeActivity.class);
            drawer.startActivity(it);
        }
    }
}
