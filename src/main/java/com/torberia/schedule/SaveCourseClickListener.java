package com.torberia.schedule;

import android.view.View;
import android.widget.Toast;

/**
 * 检查必填项后保存课程
 */
class SaveCourseClickListener implements View.OnClickListener {

    final ScheduleAddCourseFragment fragment;

    SaveCourseClickListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.nameEdit.getText().toString().equals("") || fragment.weekView.getText().toString().equals("")
                || fragment.slotView.getText().toString().equals("")) {
            Toast.makeText(fragment.getActivity(), "课程名、周次、节数不能为空", Toast.LENGTH_SHORT).show();
        } else {
            fragment.saveCourse();
        }
    }
}
