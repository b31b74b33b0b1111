/*
 * App-widget provider for the 4x3 schedule widget, which shows up to three courses of a chosen
 * day, with buttons to page within that day and to move between days. As in the 4x1 provider,
 * onReceive fills shared fields before it dispatches. The chosen day lives in ScheduleStore as a
 * "first enter" counter (days from today plus one) together with the school week and weekday, and
 * updateNavigation reads the title and button states from those. The day buttons step the counter
 * and recompute week and weekday through toMondayIndex. The course buttons redraw the stored day
 * showing either the first or the last three courses.
 */
package com.torberia.schedule.plugin;

import android.app.PendingIntent;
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

public class Schedule_appwidget_4x3_provider extends AppWidgetProvider {
	AppWidgetManager appWidgetManager;
	ScheduleStore courseStore;
	Context context;
	int weekNumber;
	int dayOfWeek;
	int widgetId;

	protected static final String PREV_ACTION = "com.torberia.schedule.plugin.PREVACTION";
	protected static final String NEXT_ACTION = "com.torberia.schedule.plugin.NEXTACTION";
	/**
	 * This is the standard app-widget update broadcast, so every system update also resets the day
	 * state in onReceive.
	 */
	protected static final String UPDATE_ACTION = "android.appwidget.action.APPWIDGET_UPDATE";
	private static final String NEXT_DAY_ACTION = "com.torberia.schedule.plugin.NEXTDAYACTION";
	private static final String PREV_DAY_ACTION = "com.torberia.schedule.plugin.PREVDAYACTION";

	/**
	 * Each widget id is drawn on its first course page, using the today's weekday and school week
	 * fields that onReceive set.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		int nLen = appWidgetIds.length;
		for (int i = 0; i < nLen; i++) {
			widgetId = appWidgetIds[i];
			updateWidget(dayOfWeek, weekNumber, 0, 3, widgetId);
		}
	}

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

	@Override
	public void onReceive(Context context, Intent intent) {
		appWidgetManager = AppWidgetManager.getInstance(context);
		this.context = context;
		courseStore = new ScheduleStore(context);
		weekNumber = new AppPreferences(context).getSchoolWeek();
		Calendar ca = Calendar.getInstance();
		dayOfWeek = ca.get(Calendar.DAY_OF_WEEK);
		String action = intent.getAction();

		int tempFirstEnterIndex = 0;

		// An update returns to today: counter 1, the current school week, and the Calendar
		// weekday.
		if (action.equals(UPDATE_ACTION)) {

			courseStore.setFirstEnter(1);
			courseStore.setSchoolWeek(weekNumber);
			courseStore.setDayOfWeek(dayOfWeek);

		} else if (action.equals(PREV_DAY_ACTION)) {

			int tempWeekNumber = 0;
			int tempWeekDays = 0;

			// The counter minus two is the offset of the previous day, and the save below adds one
			// back, so the net step is back one day. For example, counter 3 gives offset 1 and
			// saves 2.
			tempFirstEnterIndex = (courseStore.getFirstEnter() - 2);

			// 根据相对今天的偏移计算要显示的周次和星期
			if (tempFirstEnterIndex >= 0 && tempFirstEnterIndex <= 6) {
				// Only offsets 0 to 6 are handled; others leave the store and the widget
				// unchanged. When today is Monday the week stays the same and the weekday is
				// dayOfWeek + offset, except that offset 6 wraps to Sunday (1). Monday with offset
				// 2 gives 4, Wednesday.
				if (dayOfWeek == Calendar.MONDAY) {
					tempWeekNumber = weekNumber;
					if (tempFirstEnterIndex == 6)
						tempWeekDays = 1;
					else
						tempWeekDays = dayOfWeek + tempFirstEnterIndex;

				} else if (tempFirstEnterIndex >= (7 - toMondayIndex(dayOfWeek))) {
					// An offset at or past the days left until next Monday moves into the next
					// school week. From Friday (Monday index 4), offset 3 lands 0 days into that
					// week: weekday 0 + 2 = 2, Monday.
					tempWeekNumber = weekNumber + 1;
					tempWeekDays = tempFirstEnterIndex
							- (7 - toMondayIndex(dayOfWeek));
					if (tempWeekDays == 6)
						tempWeekDays = 1;
					else
						tempWeekDays = tempWeekDays + 2;

				} else {

					// Otherwise the day stays in this week: Monday index plus offset, converted
					// back with +2, or to 1 for Sunday. Wednesday (index 2) with offset 3 gives 5,
					// which is weekday 7, Saturday.
					int tempToMondayIndex = toMondayIndex(dayOfWeek);
					tempWeekNumber = weekNumber;

					tempToMondayIndex = tempToMondayIndex + tempFirstEnterIndex;
					if (tempToMondayIndex == 6)
						tempWeekDays = 1;
					else
						tempWeekDays = tempToMondayIndex + 2;

				}

				// The counter, week and weekday are saved before drawing, because updateNavigation
				// takes the title and button state from the store.
				courseStore.setFirstEnter((tempFirstEnterIndex + 1));
				courseStore.setSchoolWeek(tempWeekNumber);
				courseStore.setDayOfWeek(tempWeekDays);
				updateWidget(tempWeekDays, tempWeekNumber, 0, 3, widgetId);

			}

		} else if (action.equals(NEXT_DAY_ACTION)) {

			int tempWeekNumber = 0;
			int tempWeekDays = 0;

			// Going forward, the counter itself is the next day's offset: counter 1 (today)
			// targets offset 1 and saves 2.
			tempFirstEnterIndex = courseStore.getFirstEnter();
			if (tempFirstEnterIndex >= 0 && tempFirstEnterIndex <= 6) {
				if (dayOfWeek == Calendar.MONDAY) {
					tempWeekNumber = weekNumber;
					if (tempFirstEnterIndex == 6)
						tempWeekDays = 1;
					else
						tempWeekDays = dayOfWeek + tempFirstEnterIndex;

				} else if (tempFirstEnterIndex >= (7 - toMondayIndex(dayOfWeek))) {
					tempWeekNumber = weekNumber + 1;
					tempWeekDays = tempFirstEnterIndex
							- (7 - toMondayIndex(dayOfWeek));
					if (tempWeekDays == 6)
						tempWeekDays = 1;
					else
						tempWeekDays = tempWeekDays + 2;

				} else {

					int tempToMondayIndex = toMondayIndex(dayOfWeek);
					tempWeekNumber = weekNumber;

					tempToMondayIndex = tempToMondayIndex + tempFirstEnterIndex;
					if (tempToMondayIndex == 6)
						tempWeekDays = 1;
					else
						tempWeekDays = tempToMondayIndex + 2;

				}

				courseStore.setFirstEnter((tempFirstEnterIndex + 1));
				courseStore.setSchoolWeek(tempWeekNumber);
				courseStore.setDayOfWeek(tempWeekDays);
				updateWidget(tempWeekDays, tempWeekNumber, 0, 3, widgetId);
			}

		} else if (action.equals(PREV_ACTION)) {
			// Course paging redraws the stored day. Index 0 asks for the first page and 1 for the
			// last.
			updateWidget(courseStore.getDayOfWeek(),
					courseStore.getSchoolWeek(), 0, 3, widgetId);
		} else if (action.equals(NEXT_ACTION)) {
			updateWidget(courseStore.getDayOfWeek(),
					courseStore.getSchoolWeek(), 1, 3, widgetId);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Lays out the container and shows a prompt when no schedule is stored. Otherwise it shows one
	 * page of the day's courses with paging buttons, or a placeholder, then draws the day
	 * navigation.
	 */
	private void updateWidget(int dayOfWeek, int weekNumber, int index,
			int pageSize, int widgetId) {
		RemoteViews rv = new RemoteViews(this.context.getPackageName(),
				R.layout.schedule_appwidget_4x3_provider);

		rv.removeAllViews(R.id.appwidget_content);

		ScheduleStore store = new ScheduleStore(context);
		String str = store.getCourseData();
		if (str.equals("")) {
			Log.i("lwj", "还未加载课程");
			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.schedule_appwidget_init);
			view.setTextViewText(R.id.widgetInit_tv, "未加载课程，去添加课程吧");
			rv.addView(R.id.appwidget_content, view);
		} else {

			CourseTable ct = new CourseTable(context);
			// Converts the Calendar weekday to a Monday-based index, the same mapping as
			// toMondayIndex: Sunday 1 gives 6, Monday 2 gives 0.
			List listDate = ct.getWeekCourses(dayOfWeek == 1 ? 6 : dayOfWeek - 2,
					weekNumber);

			List<Map<String, String>> displayItems = new ArrayList<Map<String, String>>();
			// As in the 4x1 provider, only periods holding a Course object become display maps,
			// with classTime set to i + 1.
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

			int tempIndex = 0;
			// There are only two pages. With 5 courses the last page starts at 5 - 3 = 2, showing
			// items 2 to 4. The next button that requests it is bound only when there are more
			// than three courses.
			if (index == 0) {
				tempIndex = 0;
			} else {
				tempIndex = displayItems.size() - 3;
			}

			if (displayItems.size() > 0) {
				CourseWidgetBuilder wBuilder = new CourseWidgetBuilder(context,
						tempIndex, pageSize, super.getClass(), "appwidget4*3");
				RemoteViews subrv = wBuilder.buildViews(displayItems);

				rv.addView(R.id.appwidget_content, subrv);
				/*
				 * 根据当前显示的起始下标设置翻页按钮状态
				 */

				if (displayItems.size() > 3) {
					if (tempIndex == 0) {
						rv.setImageViewResource(R.id.get_prev_course,
								R.drawable.app_widget_up4_3_disable);
						rv.setImageViewResource(R.id.get_next_course,
								R.drawable.app_widget_down4_3);
						rv.setOnClickPendingIntent(R.id.get_next_course,
								wBuilder.getNextPendingIntent());
					} else {
						rv.setImageViewResource(R.id.get_prev_course,
								R.drawable.app_widget_up4_3);
						rv.setImageViewResource(R.id.get_next_course,
								R.drawable.app_widget_down4_3_disable);
						rv.setOnClickPendingIntent(R.id.get_prev_course,
								wBuilder.getPrevPendingIntent());

					}
				} else {
					rv.setImageViewResource(R.id.get_prev_course,
							R.drawable.app_widget_up4_3_disable);
					rv.setImageViewResource(R.id.get_next_course,
							R.drawable.app_widget_down4_3_disable);
				}
			} else {
				NoCourseWidgetBuilder nwBuilder = new NoCourseWidgetBuilder(
						context);
				RemoteViews subrv = nwBuilder.buildNoCourseViews();
				rv.addView(R.id.appwidget_content, subrv);

			}
		}

		// Navigation is drawn in every outcome, including the prompt, and then every instance of
		// this provider is updated.
		updateNavigation(rv, widgetId);
		ComponentName cn = new ComponentName(context,
				super.getClass());
		appWidgetManager.updateAppWidget(cn, rv);

	}

	/**
	 * 更新widget的顶部导航区域。
	 * 
	 * @param rv
	 *            widget的remoteviews。
	 */
	private void updateNavigation(RemoteViews rv, int widgetID) {
		// 设置week
		rv.setTextViewText(R.id.navigationTitle, "第" + courseStore.getSchoolWeek()
				+ "周 " + getWeekdayName(courseStore.getDayOfWeek()));

		// The title set above reads the stored week and weekday rather than updateWidget's
		// arguments, so they must be saved before drawing.
		bindDayButtons(rv, widgetID);
	}

	/**
	 * 绑定顶端的weekday左右按键事件。
	 */
	private void bindDayButtons(RemoteViews rv, int widgetID) {
		// 设置day
		Intent prevDayIntent = new Intent(context, super.getClass());
		// Both day intents use request code 0 but carry different actions, so they remain separate
		// PendingIntents.
		prevDayIntent.setAction(PREV_DAY_ACTION);
		PendingIntent prevDayPendingIntent = PendingIntent.getBroadcast(
				context, 0, prevDayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent nextDayIntent = new Intent(context, super.getClass());
		nextDayIntent.setAction(NEXT_DAY_ACTION);
		PendingIntent nextDayPendingIntent = PendingIntent.getBroadcast(
				context, 0, nextDayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Counter 1 is today, so back is disabled. Counters 2 to 6 enable both buttons. Counter 7
		// (six days ahead) disables forward. A counter outside 1 to 7 sets neither button.
		int tempFirstEnterIndex = courseStore.getFirstEnter();

		Log.i("lwj", String.valueOf(tempFirstEnterIndex));

		if (tempFirstEnterIndex == 1) {
			rv.setImageViewResource(R.id.get_prev_day,
					R.drawable.app_widget_left4_3_disabled);
			rv.setImageViewResource(R.id.get_next_day,
					R.drawable.app_widget_right4_3);
			rv.setOnClickPendingIntent(R.id.get_next_day, nextDayPendingIntent);
		} else if (tempFirstEnterIndex > 1 && tempFirstEnterIndex < 7) {
			rv.setImageViewResource(R.id.get_prev_day,
					R.drawable.app_widget_left4_3);
			rv.setImageViewResource(R.id.get_next_day,
					R.drawable.app_widget_right4_3);
			rv.setOnClickPendingIntent(R.id.get_next_day, nextDayPendingIntent);
			rv.setOnClickPendingIntent(R.id.get_prev_day, prevDayPendingIntent);
		} else if (tempFirstEnterIndex == 7) {
			rv.setImageViewResource(R.id.get_next_day,
					R.drawable.app_widget_right4_3_disabled);
			rv.setImageViewResource(R.id.get_prev_day,
					R.drawable.app_widget_left4_3);
			rv.setOnClickPendingIntent(R.id.get_prev_day, prevDayPendingIntent);
		}

	}

	/**
	 * Maps Calendar 1 (Sunday) to 7 (Saturday) to a Chinese weekday name by subtracting one for
	 * the array index.
	 */
	public static String getWeekdayName(int weekDay) {

		String[] weekdays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

		return weekdays[weekDay - 1];
	}

	/**
	 * Converts a Calendar weekday to days since Monday: Monday 2 gives 0, Saturday 7 gives 5,
	 * Sunday 1 gives 6.
	 */
	public int toMondayIndex(int tempDay) {

		int mondayIndex = 0;

		if (tempDay == 1)
			mondayIndex = 6;
		else
			mondayIndex = tempDay - 1 - 1;

		return mondayIndex;
	}
}
