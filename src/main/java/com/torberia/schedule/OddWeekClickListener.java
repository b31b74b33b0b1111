package com.torberia.schedule;

import android.view.View;

/**
 * 单周：只选中范围内的单数周（下标为偶数）
 */
class OddWeekClickListener implements View.OnClickListener {

    final ScheduleAddCourseFragment fragment;

    OddWeekClickListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AllWeeksClickListener.select(fragment, true, "单周");
    }
}
