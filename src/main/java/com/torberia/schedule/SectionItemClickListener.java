package com.torberia.schedule;

import android.view.View;
import android.widget.AdapterView;

import com.torberia.schedule.adapter.WeekChooseAdapter;

/**
 * 周次格子：第一次点击选中一周，第二次点击选中两次之间的所有周
 */
class SectionItemClickListener implements AdapterView.OnItemClickListener {

    final ScheduleAddCourseFragment fragment;
    private int clickCount = 0;
    private int firstIndex = 0;

    SectionItemClickListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickCount++;
        int start, end;
        if (clickCount % 2 != 0) {
            for (int i = 0; i < fragment.weekNumbers.size(); i++) {
                WeekChooseAdapter.getCheckedStates().put(i, false);
            }
            firstIndex = position;
            start = position;
            end = position;
        } else {
            start = Math.min(firstIndex, position);
            end = Math.max(firstIndex, position);
        }
        for (int i = start; i <= end; i++) {
            WeekChooseAdapter.getCheckedStates().put(i, true);
        }
        fragment.weekAdapter.notifyDataSetChanged();
        fragment.editWeek = "第" + fragment.toCodeNumber(start) + "-" + fragment.toCodeNumber(end) + "周";
    }
}
