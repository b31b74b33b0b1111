/*
 * Click handler that opens the week selection popup of ScheduleHomeActivity, passing the
 * activity's title view.
 */
package com.torberia.schedule;

import android.view.View;

class HomeActivityClickListener implements View.OnClickListener {

    final ScheduleHomeActivity activity;

    HomeActivityClickListener(ScheduleHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showWeekPopup(activity.titleView);
    }
}
