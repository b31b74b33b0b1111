package com.torberia.schedule;

import android.widget.NumberPicker;

/**
 * 记录星期选择器的当前值
 */
class StartSectionPickerListener implements NumberPicker.OnValueChangeListener {

    final ScheduleAddCourseFragment fragment;

    StartSectionPickerListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        fragment.selectedWeekIndex = newVal;
    }
}
