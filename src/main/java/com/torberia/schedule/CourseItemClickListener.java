/*
 * Handles a tap on a row of the course detail list. A row whose "cid" is "0" only gets an
 * information alert. Any other row closes the detail dialog and opens ScheduleEditCourseActivity
 * with that row's map. The row map is looked up in fragment.courseDetails by position, so that
 * list must match the rows the list view shows.
 */
package com.torberia.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.torberia.schedule.model.CourseMapHolder;

class CourseItemClickListener implements AdapterView.OnItemClickListener {

    final ScheduleHomeFragment fragment;

    CourseItemClickListener(ScheduleHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // "0" marks a course from the academic office timetable, which cannot be edited, so only
        // the message dialog is shown and no editor opens.
        if (fragment.courseDetails.get(position).get("cid").equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setTitle("提示");
            builder.setMessage("教务处导出的课程不能更改");
            builder.setPositiveButton("确定", new DismissDialogListener(this));
            builder.show();
        } else {
            // The detail dialog is closed before the editor starts, so it is not still showing
            // when the user comes back.
            fragment.detailDialog.dismiss();
            Intent intent = new Intent(fragment.getActivity(), ScheduleEditCourseActivity.class);
            // The map is wrapped in a Serializable holder so it can travel in the Bundle under
            // "editMap".
            CourseMapHolder courseMapHolder = new CourseMapHolder();
            courseMapHolder.setMap(fragment.courseDetails.get(position));
            Bundle bundle = new Bundle();
            bundle.putSerializable("editMap", courseMapHolder);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        }

    }
}
