package com.torberia.schedule;

import android.view.View;

class CourseCellOpenListener implements View.OnClickListener {

    final ScheduleHomeFragment fragment;

    CourseCellOpenListener(ScheduleHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // the view id holds the day in its first digit and the period from the third digit on
        int i = Integer.parseInt(String.valueOf(v.getId()).substring(0, 1));
        int j = Integer.parseInt(String.valueOf(v.getId()).substring(2));
        // The day becomes zero-based. For example, id 3012 gives day 3, which is index 2, and
        // period 12.
        fragment.showCourseDetail(i - 1, j);
    }
}
