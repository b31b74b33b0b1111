/*
 * Dialog button handler that discards the stored 1.X custom course data by setting it to an empty
 * string, then tells the user in a toast that it is gone.
 */
package com.torberia.schedule;

import android.content.DialogInterface;
import android.widget.Toast;

class CustomCourseLostListener implements DialogInterface.OnClickListener {

    final ScheduleHomeFragment fragment;

    CustomCourseLostListener(ScheduleHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.scheduleStorage.setCourse("");
        Toast.makeText(fragment.context, "1.X版本的自定义课表已丢失，新版本可添加自定义课程", Toast.LENGTH_SHORT).show();
    }
}
