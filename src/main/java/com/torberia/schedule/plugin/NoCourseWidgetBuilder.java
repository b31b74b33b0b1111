/*
 * Builds the placeholder shown when a day has no course in any period: a 4x3 "no course" layout
 * with a transparent background that opens ScheduleHomeActivity when tapped.
 */
package com.torberia.schedule.plugin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torberia.bus.main.R;
import com.torberia.schedule.ScheduleHomeActivity;

public class NoCourseWidgetBuilder {
	Context context;

	public NoCourseWidgetBuilder(Context context) {
		this.context = context;
	}

	public RemoteViews buildNoCourseViews() {
		RemoteViews no_course_rv = new RemoteViews(context.getPackageName(),
				R.layout.schedule_appwidget_4x3_today_nocourse);

		no_course_rv.setInt(R.id.no_course_container, "setBackgroundResource",
				R.color.transparent_white);
		Intent intent = new Intent(context, ScheduleHomeActivity.class);
		no_course_rv.setOnClickPendingIntent(R.id.no_course_container,
				PendingIntent.getActivity(context, 0, intent, 0));

		return no_course_rv;
	}
}
