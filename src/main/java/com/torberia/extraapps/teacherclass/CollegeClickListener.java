/*
 * Handles a tap in the college list shown when several teacher records match: the tapped index
 * picks the record at the same position, stores it on the activity and renders it.
 */
package com.torberia.extraapps.teacherclass;

import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 学院选择对话框的点击监听
 */
class CollegeClickListener implements DialogInterface.OnClickListener {
	final JSONArray courseArray;
	final JwcTeacherActivity activity;

	CollegeClickListener(final JwcTeacherActivity activity,
			final JSONArray courseArray) {
		this.activity = activity;
		this.courseArray = courseArray;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The list labels were built from courseArray in the same order, so "which" indexes
			// the matching record.
			activity.selectedTeacher = courseArray.getJSONObject(which);
			activity.setTeacher();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(activity.getApplicationContext(), "教师查课出现异常",
					Toast.LENGTH_LONG).show();
		}
	}
}
