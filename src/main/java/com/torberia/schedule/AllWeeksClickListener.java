package com.torberia.schedule;

import android.view.View;

import com.torberia.schedule.adapter.WeekChooseAdapter;

/**
 * 全周：选中范围内的每一周
 */
class AllWeeksClickListener implements View.OnClickListener {

    final ScheduleAddCourseFragment fragment;

    AllWeeksClickListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        select(fragment, null, "周");
    }

    /**
     * 在已选周次的首尾范围内（未选任何周时取全部周次）按单双重选周次
     *
     * @param evenIndex null 选中每一周，true 只选下标为偶数的（单数周），false 只选下标为奇数的（双数周）
     */
    static void select(ScheduleAddCourseFragment fragment, Boolean evenIndex, String suffix) {
        int start = -1, end = -1;
        for (int i = 0; i < fragment.weekNumbers.size(); i++) {
            if (WeekChooseAdapter.getCheckedStates().get(i)) {
                if (start < 0) start = i;
                end = i;
            }
        }
        if (start < 0) {
            start = 0;
            end = fragment.weekNumbers.size() - 1;
        }
        for (int i = start; i <= end; i++) {
            WeekChooseAdapter.getCheckedStates().put(i, evenIndex == null || (i % 2 == 0) == evenIndex);
        }
        fragment.weekAdapter.notifyDataSetChanged();
        fragment.editWeek = "第" + fragment.toCodeNumber(start) + "-" + fragment.toCodeNumber(end) + suffix;
    }
}
