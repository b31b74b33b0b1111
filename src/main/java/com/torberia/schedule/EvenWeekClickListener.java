package com.torberia.schedule;

import android.view.View;

/**
 * 双周：只选中范围内的双数周（下标为奇数）
 */
class EvenWeekClickListener implements View.OnClickListener {

    final ScheduleAddCourseFragment fragment;

    EvenWeekClickListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AllWeeksClickListener.select(fragment, false, "双周");
    }
}
