/*
 * App-widget provider for the 4x1 schedule widget, which shows one of today's courses at a time
 * with up and down buttons. onReceive fills the shared fields (manager, context, store, school
 * week, weekday) before it dispatches, and updateWidget reads those fields. onUpdate is reached
 * through super.onReceive after they are set. The position of the shown course is kept in
 * ScheduleStore as the course index: an update resets it to 0, previous and next step it by one,
 * and updateWidget clamps it and chooses button images and intents from it.
 */
package com.torberia.schedule.plugin;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.model.CourseTable;
import com.torberia.schedule.data.ScheduleStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Schedule_appwidget_4x1_provider extends AppWidgetProvider {
	List<Map<String, String>> displayItems;
	AppWidgetManager appWidgetManager;
	ScheduleStore courseStore;
	int widgetId;
	Context context;
	int weekNumber;
	int dayOfWeek;
	
	/**
	 * Each widget id is drawn from course index 0 with a page size of one. For update broadcasts,
	 * onReceive has already reset the stored index to 0.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		int nLen = appWidgetIds.length;
		for (int i = 0; i < nLen; i++) {
			widgetId = appWidgetIds[i];
			updateWidget(dayOfWeek, weekNumber, 0, 1, widgetId);
		}
		Log.i("onUpdate", "onUpdate");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		appWidgetManager = AppWidgetManager.getInstance(context);
		this.context = context;
		courseStore = new ScheduleStore(context);
		weekNumber = new AppPreferences(context).getSchoolWeek();
		Calendar ca = Calendar.getInstance();
		dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);
		String action = intent.getAction();

		// The action constants are shared with the 4x3 provider. The update action only resets the
		// index here; the redraw happens in onUpdate, which super.onReceive calls below.
		if (action.equals(Schedule_appwidget_4x3_provider.UPDATE_ACTION)) {
			courseStore.setCourseIndex(0);
		} else if (action.equals(Schedule_appwidget_4x3_provider.PREV_ACTION)) {
			int tempdailyIndex = 0;
			tempdailyIndex = courseStore.getCourseIndex();
			// The stored index is stepped before the redraw. The stepped value is both saved and
			// passed to updateWidget as the page start.
			courseStore.setCourseIndex((--tempdailyIndex));
			updateWidget(dayOfWeek, weekNumber, tempdailyIndex, 1, widgetId);
		} else if (action.equals(Schedule_appwidget_4x3_provider.NEXT_ACTION)) {
			int tempdailyIndex = 0;
			tempdailyIndex = courseStore.getCourseIndex();
			courseStore.setCourseIndex((++tempdailyIndex));
			updateWidget(dayOfWeek, weekNumber, tempdailyIndex, 1, widgetId);

		}

		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Records in the store that a widget of this kind has been added.
	 */
	@Override
	public void onEnabled(Context context) {
		ScheduleStore store = new ScheduleStore(context);
		store.setAddWidgetFlag(true);
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Lays out the widget container. It shows a prompt when no schedule is stored, otherwise the
	 * course at the given index with paging buttons, or a no-course placeholder.
	 */
	private void updateWidget(int dayOfWeek, int weekNumber, int index,
			int pageSize, int widgetId) {
		RemoteViews rv = new RemoteViews(this.context.getPackageName(),
				R.layout.schedule_appwidget_4x1_provider);

		rv.removeAllViews(R.id.course_container_parent_4_1);

		ScheduleStore store = new ScheduleStore(context);

		String str = store.getCourseData();
		// An empty stored course string means no schedule has been loaded, so a prompt view takes
		// the place of the course list.
		if (str.equals("")) {
			Log.i("lwj", "还未加载课程");
			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.schedule_appwidget_init);
			view.setTextViewText(R.id.widgetInit_tv, "未加载课程，去添加课程吧");
			rv.addView(R.id.course_container_parent_4_1, view);
		} else {

			CourseTable ct = new CourseTable(context);
			// Converts Calendar's Sunday=1..Saturday=7 to a Monday-based index: Monday 2 gives 0,
			// Saturday 7 gives 5, Sunday 1 gives 6.
			List listDate = ct.getWeekCourses(dayOfWeek == 1 ? 6 : dayOfWeek - 2,
					weekNumber);

			displayItems = new ArrayList<Map<String, String>>();
			// Five periods are scanned. For period i, list position i under key String.valueOf(i)
			// holds a String when the period is empty and a Course otherwise, so only Course
			// entries become display maps, with classTime set to i + 1.
			for (int i = 0; i < 5; i++) {
				HashMap<String, String> map = new HashMap<String, String>();

				String tempType = ((Map) listDate.get(i)).get(String.valueOf(i))
						.getClass().getName();

				// 只保留不是字符串（即课程对象）的节次
				if (!(String.valueOf(tempType).equals("java.lang.String"))) {
					map.put("classTime", String.valueOf(i + 1));
					Course tt = (Course) ((Map) listDate.get(i)).get(String.valueOf(i));

					map.put("className", tt.getName());
					map.put("classRome", tt.getPlace());

					displayItems.add(map);
				}
			}

			if (displayItems.size() > 0) {
				// An index past the end is clamped to the last course and written back; for
				// example, index 4 with 3 courses becomes 2.
				if (index > displayItems.size() - 1) {
					index = displayItems.size() - 1;
					store.setCourseIndex(index);
				}
				// The provider's runtime class is passed so that the page buttons broadcast back
				// to this provider.
				CourseWidgetBuilder wBuilder = new CourseWidgetBuilder(context,
						index, pageSize, super.getClass(), "appwidget4*1");
				RemoteViews subrv = wBuilder.buildViews(displayItems);

				rv.addView(R.id.course_container_parent_4_1, subrv);

				/*
				 * 根据储存的课程下标设置翻页按钮状态
				 */
				index = store.getCourseIndex();

				// A middle position enables both buttons. The first position disables up, and
				// enables down only when there is more than one course. The last position disables
				// down.
				if ((index>0) && (index<displayItems.size() - 1)) {
					rv.setImageViewResource(R.id.get_prev_course_4_1,
							R.drawable.app_widget_up4_1);
					rv.setImageViewResource(R.id.get_next_course_4_1,
							R.drawable.app_widget_down4_1);
					rv.setOnClickPendingIntent(R.id.get_next_course_4_1,
							wBuilder.getNextPendingIntent());
					rv.setOnClickPendingIntent(R.id.get_prev_course_4_1,
							wBuilder.getPrevPendingIntent());

				} else if (index == 0) {
					rv.setImageViewResource(R.id.get_prev_course_4_1,
							R.drawable.app_widget_up4_1_disable);

					if (displayItems.size() == 1) {
						rv.setImageViewResource(R.id.get_next_course_4_1,
								R.drawable.app_widget_down4_1_disable);

					} else {
						rv.setImageViewResource(R.id.get_next_course_4_1,
								R.drawable.app_widget_down4_1);
						rv.setOnClickPendingIntent(R.id.get_next_course_4_1,
								wBuilder.getNextPendingIntent());
					}
				} else if (index == (displayItems.size() - 1)) {
					rv.setImageViewResource(R.id.get_prev_course_4_1,
							R.drawable.app_widget_up4_1);
					rv.setImageViewResource(R.id.get_next_course_4_1,
							R.drawable.app_widget_down4_1_disable);
					rv.setOnClickPendingIntent(R.id.get_prev_course_4_1,
							wBuilder.getPrevPendingIntent());
				}
			} else {
				// No Course entries for today gives the no-course placeholder instead of a page.
				NoCourseWidgetBuilder nwBuilder = new NoCourseWidgetBuilder(
						context);
				RemoteViews subrv = nwBuilder.buildNoCourseViews();
				rv.addView(R.id.course_container_parent_4_1, subrv);
			}
		}

		// The update targets every widget of this provider class through its ComponentName, not
		// the widgetId argument.
		ComponentName cn = new ComponentName(context,
				super.getClass());
		appWidgetManager.updateAppWidget(cn, rv);

	}
}
