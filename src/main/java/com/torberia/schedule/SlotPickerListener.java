package com.torberia.schedule;

import android.widget.NumberPicker;

/**
 * 记录大节选择器的当前值
 */
class SlotPickerListener implements NumberPicker.OnValueChangeListener {

    final ScheduleAddCourseFragment fragment;

    SlotPickerListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        fragment.selectedSlotIndex = newVal;
    }
}
