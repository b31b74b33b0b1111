/*
 * Builds one course row as a RemoteViews for the home-screen schedule widgets, in either the 4x3
 * or the 4x1 row layout. A course is a string map with keys "classTime", "className" and
 * "classRome". The period number in "classTime" becomes a fixed clock range, which is split at its
 * dash and shown as start and end on separate lines.
 */
package com.torberia.schedule.plugin;

import android.content.Context;
import android.widget.RemoteViews;

import com.torberia.bus.main.R;

import java.util.Calendar;
import java.util.Map;

public class CourseItemViewBuilder {
	Context context;
	Map<String, String> courseInfo;

	public CourseItemViewBuilder(Context context, Map<String, String> courseInfo) {
		this.context = context;
		this.courseInfo = courseInfo;
	}

	public RemoteViews buildRemoteViews4x3() {

		String classTime = getClassTimeRange(Integer.parseInt(courseInfo
				.get("classTime")));
		// For period 2 the range "10:10-11:50" gives head "10:10" and tail "11:50", displayed as
		// "10:10\n|\n11:50".
		String classTimeHead = classTime.split("-")[0];
		String classTimeTail = classTime.split("-")[1];

		RemoteViews subrv = new RemoteViews(context.getPackageName(),
				R.layout.schedule_appwidget_4x3_course);

		subrv.setTextViewText(R.id.num_4_3, classTimeHead + "\n|\n"
				+ classTimeTail);
		subrv.setTextViewText(R.id.name_4_3, courseInfo.get("className"));
		subrv.setTextViewText(R.id.room_4_3, courseInfo.get("classRome"));

		return subrv;
	}

	public RemoteViews buildRemoteViews4x1() {
		String classTime = getClassTimeRange(Integer.parseInt(courseInfo
				.get("classTime")));
		String classTimeHead = classTime.split("-")[0];
		String classTimeTail = classTime.split("-")[1];

		RemoteViews subrv = new RemoteViews(context.getPackageName(),
				R.layout.schedule_appwidget_4x1_course);

		subrv.setTextViewText(R.id.num_4_1, classTimeHead + "\n|\n"
				+ classTimeTail);

		// Unlike the 4x3 row, the 4x1 row also shows today's weekday name, taken from the device
		// calendar rather than from the course map.
		subrv.setTextViewText(R.id.week_widget,
				getWeekdayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
		subrv.setTextViewText(R.id.name_4_1, courseInfo.get("className"));
		subrv.setTextViewText(R.id.room_4_1, courseInfo.get("classRome"));

		return subrv;
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 = Sunday through 7 = Saturday) to a Chinese weekday name by
	 * subtracting one, so 1 picks index 0, Sunday.
	 */
	public static String getWeekdayName(int weekDay) {

		String[] weekdays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

		return weekdays[weekDay - 1];
	}

	/**
	 * Periods 1 to 5 map to fixed start-end ranges, and any other number yields an empty string.
	 */
	private String getClassTimeRange(int classTime) {
		String classHg;

		switch (classTime) {
		case 1:
			classHg = "08:00-09:40";
			break;
		case 2:
			classHg = "10:10-11:50";
			break;
		case 3:
			classHg = "14:00-15:40";
			break;
		case 4:
			classHg = "16:00-17:40";
			break;
		case 5:
			classHg = "18:30-21:05";
			break;
		default:
			classHg = "";
			break;
		}

		return classHg;
	}
}
