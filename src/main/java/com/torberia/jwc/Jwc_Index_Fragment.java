/*
 * Shows the same home layout as a fragment and wires three of its buttons, for scores, teachers
 * and the timetable, to their activities through the hosting activity. The layout's other buttons
 * receive no listeners here, so tapping them does nothing.
 */
package com.torberia.jwc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.torberia.bus.main.R;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;

public class Jwc_Index_Fragment extends SherlockFragment {

	public Button kebiao;
	public Button chengji;
	public Button teacher;

	@Override
	public void onCreate(Bundle s) {
		super.onCreate(s);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false lets the fragment manager attach the view to the container. The buttons
		// are then looked up in the inflated view, not in the activity.
		View v = inflater.inflate(R.layout.jwc_index, container, false);

		kebiao = (Button) v.findViewById(R.id.kebiao);
		chengji = (Button) v.findViewById(R.id.chengji);
		teacher = (Button) v.findViewById(R.id.teacher);
		// 成绩事件处理
		chengji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() supplies the Context, so this works only while the fragment is
				// attached to an activity.
				Intent i = new Intent(getActivity(), Jwc_Chengji_Activity.class);

				startActivity(i);
			}
		});
		// 教师事件处理
		teacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), JwcTeacherActivity.class);
				startActivity(i);
			}
		});
		// 课表事件处理
		kebiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Jwc_Kebiao_Activity.class);
				startActivity(i);
			}
		});

		return v;
	}

}
