package com.torberia.schedule;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberia.bus.main.R;

/**
 * 弹出周次选择框，确定后把选中的周次写到周次栏
 */
class WeekDialogClickListener implements View.OnClickListener {

    final ScheduleAddCourseFragment fragment;

    WeekDialogClickListener(ScheduleAddCourseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // 选择框视图只创建一次，再次弹出前先从上一个对话框中取下
        if (fragment.weekChooserView.getParent() != null) {
            ((ViewGroup) fragment.weekChooserView.getParent()).removeView(fragment.weekChooserView);
        }
        final AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setView(fragment.weekChooserView).create();
        TextView saveButton = (TextView) fragment.weekChooserView.findViewById(R.id.saveweekBtn);
        TextView cancelButton = (TextView) fragment.weekChooserView.findViewById(R.id.cancleweekBtn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.editWeek != null) {
                    fragment.weekView.setText(fragment.editWeek);
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
