/*
 * Handles a pick in the week popup. Position 0 means week 1. The title becomes "第N周", and a new
 * ScheduleHomeFragment with the argument "schoolWeek" = N replaces the fragment in
 * R.id.calendar_fragment. The popup then closes.
 */
package com.torberia.schedule;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torberia.bus.main.R;

class WeekItemClickListener implements AdapterView.OnItemClickListener {

    final ScheduleHomeActivity activity;

    WeekItemClickListener(ScheduleHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.titleView.setText("第" + String.valueOf(position + 1) + "周");
        Bundle bundle = new Bundle();
        ScheduleHomeFragment scheduleHomeFragment = new ScheduleHomeFragment();
        // The week is passed as a string, so position 4 gives "5".
        bundle.putString("schoolWeek", String.valueOf(position + 1));
        scheduleHomeFragment.setArguments(bundle);
        // A new transaction is started on every pick because a committed FragmentTransaction
        // cannot be committed again. The activity's fragmentManager and fragmentTransaction fields
        // are overwritten each time.
        activity.fragmentManager = activity.getSupportFragmentManager();
        activity.fragmentTransaction = activity.fragmentManager.beginTransaction();
        activity.fragmentTransaction.replace(R.id.calendar_fragment, scheduleHomeFragment);
        activity.fragmentTransaction.commit();
        activity.weekPopup.dismiss();
    }
}
