/*
 * Builds the page of course rows that the schedule widgets show, from the full list of course maps
 * and a start index. For the 4x3 layout it adds up to pageSize rows from CourseItemViewBuilder and
 * pads the page with empty rows. For the 4x1 layout it adds the rows without padding. It also
 * makes the broadcast PendingIntents that the providers bind to their previous and next buttons;
 * these are sent to the provider class given at construction.
 */
package com.torberia.schedule.plugin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torberia.bus.main.R;
import com.torberia.schedule.ScheduleHomeActivity;

import java.util.List;
import java.util.Map;

public class CourseWidgetBuilder {
	List<Map<String, String>> pageItems;
	List<Map<String, String>> allItems;
	Context context;
	int startIndex;
	int pageSize;
	Class providerClass;
	String layoutType;

	public CourseWidgetBuilder(Context context, int startIndex, int pageSize,
			Class providerClass, String layoutType) {
		this.context = context;
		this.startIndex = startIndex;
		this.pageSize = pageSize;
		this.providerClass = providerClass;
		this.layoutType = layoutType;
	}

	public RemoteViews buildViews(List<Map<String, String>> allItems) {
		this.allItems = allItems;

		// endIndex is really the number of items on this page. With 5 items, start 3 and pageSize
		// 3 it is min(3, 2) = 2, so the sublist covers indices 3 and 4. subList throws if
		// startIndex is negative or past the list size.
		int endIndex = Math.min(pageSize, this.allItems.size() - startIndex);
		pageItems = this.allItems.subList(startIndex, endIndex + startIndex);

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.schedule_appwidget_4x3_course_with_action);

		// The layout is chosen by exact string match. Any other value returns the 4x3 container
		// with no rows added.
		if (layoutType.equals("appwidget4*3")) {

			RemoteViews subrv = rv;
			subrv.removeAllViews(R.id.subcourse_contain_parent);
			for (int i = 0; i < pageItems.size(); i++) {
				Map<String, String> item = pageItems.get(i);
				CourseItemViewBuilder bd = new CourseItemViewBuilder(context,
						item);
				subrv.addView(R.id.subcourse_contain_parent,
						bd.buildRemoteViews4x3());
			}

			// 不足一页时用空行补齐
			for (int i = pageItems.size(); i < pageSize; i++) {
				// Each padding row is a course-row layout with its content cleared. A page of 2
				// items with pageSize 3 therefore still fills three slots.
				RemoteViews emptyViews = new RemoteViews(
						context.getPackageName(),
						R.layout.schedule_appwidget_4x3_course);
				emptyViews.removeAllViews(R.id.course_content);
				subrv.addView(R.id.subcourse_contain_parent, emptyViews);
			}
		} else if (layoutType.equals("appwidget4*1")) {
			rv = new RemoteViews(context.getPackageName(),
					R.layout.schedule_appwidget_4x1_course_with_action);
			rv.removeAllViews(R.id.subcourse_contain_parent_4_1);
			for (int i = 0; i < pageItems.size(); i++) {
				Map<String, String> item = pageItems.get(i);
				CourseItemViewBuilder bd = new CourseItemViewBuilder(context,
						item);
				rv.addView(R.id.subcourse_contain_parent_4_1,
						bd.buildRemoteViews4x1());
			}
		}

		// Both container ids are bound whichever layout branch ran, so one call path serves both
		// the 4x3 and the 4x1 widgets.
		setHomeClickIntent(rv, R.id.subcourse_contain_parent);
		setHomeClickIntent(rv, R.id.subcourse_contain_parent_4_1);

		return rv;
	}

	/**
	 * 点击外层容器时打开课程表主页，4x3与4x1均设置
	 */
	private void setHomeClickIntent(RemoteViews rv, int layoutWrapper) {

		Intent intent = new Intent(context, ScheduleHomeActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				0);

		rv.setOnClickPendingIntent(layoutWrapper, pIntent);
	}

	/**
	 * The action is the shared NEXT_ACTION constant, but the intent is addressed to providerClass,
	 * so the 4x1 provider receives its own presses. With request code 0 and FLAG_UPDATE_CURRENT
	 * there is one PendingIntent per action and target class.
	 */
	public PendingIntent getNextPendingIntent() {
		Intent nextIntent = new Intent(context, this.providerClass);
		nextIntent.setAction(Schedule_appwidget_4x3_provider.NEXT_ACTION);

		return PendingIntent.getBroadcast(context, 0, nextIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public PendingIntent getPrevPendingIntent() {
		Intent prevIntent = new Intent(context, this.providerClass);
		prevIntent.setAction(Schedule_appwidget_4x3_provider.PREV_ACTION);

		return PendingIntent.getBroadcast(context, 0, prevIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
