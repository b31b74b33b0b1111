package com.torberia.schedule;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.bus.main.R;

/**
 * 弹出星期、大节选择框；确定后写到节次栏，取消则恢复打开前的选择
 */
class ClassTimeDialogClickListener implements View.OnClickListener {

    final ScheduleAddCourseFragment fragment;

    ClassTimeDialogClickListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.classChooserView.getParent() != null) {
            ((ViewGroup) fragment.classChooserView.getParent()).removeView(fragment.classChooserView);
        }
        // 记下打开时的选择，取消时恢复
        fragment.lastWeekIndex = fragment.weekPicker.getValue();
        fragment.lastSlotIndex = fragment.classPicker.getValue();
        fragment.selectedWeekIndex = fragment.lastWeekIndex;
        fragment.selectedSlotIndex = fragment.lastSlotIndex;
        final AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setView(fragment.classChooserView).create();
        TextView saveButton = (TextView) fragment.classChooserView.findViewById(R.id.saveclassBtn);
        TextView cancelButton = (TextView) fragment.classChooserView.findViewById(R.id.cancleclassBtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如 "周三第3大节"，编辑时按前两个字和其余部分拆开
                fragment.slotView.setText(fragment.weekdayNames[fragment.selectedWeekIndex]
                        + fragment.slotNames[fragment.selectedSlotIndex]);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.weekPicker.setValue(fragment.lastWeekIndex);
                fragment.classPicker.setValue(fragment.lastSlotIndex);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
