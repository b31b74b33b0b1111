package com.torberia.schedule;

import android.widget.NumberPicker;

/**
 * 记录星期选择器的当前值
 */
class WeekdayPickerListener implements NumberPicker.OnValueChangeListener {

    final ScheduleAddCourseFragment fragment;

    WeekdayPickerListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        fragment.selectedWeekIndex = newVal;
    }
}
