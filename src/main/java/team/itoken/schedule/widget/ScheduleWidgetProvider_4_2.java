/*
 * Shows a home-screen widget with the current or upcoming course and the course after it, each
 * with a relative-time text. onUpdate and the custom-action branch of onReceive both call
 * loadResourceStrings first, which reloads the schedule from CourseStorage and fills the static
 * strings. updateViews then takes up to two upcoming courses and hands them to updateCurrentCourse
 * and updateNextCourse to fill the RemoteViews. Both course areas get a click PendingIntent that
 * broadcasts the custom action back to this provider: one tap refreshes and shows a toast, and a
 * second tap within 900 ms opens the main activity. refreshWidget lets code outside a broadcast
 * push the same update.
 */
package team.itoken.schedule.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;

import team.itoken.schedule.R;
import team.itoken.schedule.ScheduleMainActivity;
import team.itoken.schedule.CourseStorage;
import team.itoken.schedule.model.Course;
import team.itoken.schedule.model.CourseList;

public class ScheduleWidgetProvider_4_2 extends AppWidgetProvider {

    private static final String TAG = "SWP_iz_v3";

    /**
     * Filled by loadResourceStrings and read by updateWidget and onReceive, so they hold whatever
     * the last load on this instance read from storage.
     */
    private CourseStorage store;
    private CourseList schedule;

    private Resources resources;

    /**
     * These static texts are shared by every instance, including the throwaway one in
     * refreshWidget, and stay null until loadResourceStrings runs; String.format with a null
     * format throws NullPointerException.
     */
    private static String secondSuffix;
    private static String minuteSuffix;
    private static String hourSuffix;
    private static String daySuffix;

    private static String toastUpdated;

    private static String formatStartIn;
    private static String formatEndIn;
    private static String formatBegunFor;
    private static String tomorrowText;
    private static String dayAfterTomorrowText;
    private static String formatDaysLater;
    private static String nextWeekText;
    private static String formatWeeksLater;

    /**
     * The action carried by every click PendingIntent; onReceive only refreshes and handles clicks
     * for intents with this action.
     */
    private static final String ACTION_UPDATE_WIDGET = "team.itoken.schedule.widget.UPDATE_WIDGET";

    /**
     * Wall-clock time in ms of the last counted tap, shared by all instances in the process; 0
     * means no tap yet.
     */
    private static long lastClickTime = 0;

    /**
     * Drops the sign, truncates to whole seconds and uses the largest unit whose threshold is
     * reached, truncating again. For example, -5,400,000 ms gives 5400 s, which is at least 3600,
     * so it returns 1 plus hourSuffix; 90,000,000 ms gives 90000 s, which returns 1 plus
     * daySuffix.
     */
    private static String formatDuration(long duration) {
        int seconds = (int) (Math.abs(duration) / 1000);
        if (seconds < 60) {
            return seconds + secondSuffix;
        } else if (seconds < 3600) {
            seconds /= 60;
            return seconds + minuteSuffix;
        } else if (seconds < 86400) {
            seconds /= 3600;
            return seconds + hourSuffix;
        } else {
            seconds /= 86400;
            return seconds + daySuffix;
        }
    }

    /**
     * Used when there is no schedule or no upcoming course. It hides the whole next-course block
     * and clears the time info so no stale countdown remains.
     */
    public static void showNoCourse(RemoteViews widget) {
        widget.setViewVisibility(R.id.rl_next_course, View.INVISIBLE);
        widget.setTextViewText(R.id.tv_cur_course_name, "暂无");
        widget.setTextViewText(R.id.tv_cur_period, " -- ");
        widget.setTextViewText(R.id.tv_cur_time_detail, "   --   ");
        widget.setTextViewText(R.id.tv_cur_place, "   --   ");

        widget.setTextViewText(R.id.tv_cur_time_info, "");
    }

    /**
     * The single clock read used by both update methods and updateViews.
     */
    private static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // 更新当前课程
    public static void updateCurrentCourse(RemoteViews widget, int week,
                                    Course currentCourse) {
        widget.setTextViewText(R.id.tv_cur_course_name, currentCourse.getName());
        widget.setTextViewText(R.id.tv_cur_period,
                currentCourse.getStartPeriod() + "-" +
                        currentCourse.getEndPeriod());
        widget.setTextViewText(R.id.tv_cur_time_detail, currentCourse.getTimeDetail() + "");
        widget.setTextViewText(R.id.tv_cur_place, currentCourse.getPlace() + "");

        long now = currentTimeMillis();
        // toCurDay is negative when the course's weekday comes earlier in the week than today;
        // toCurWeek compares the course's week with the schedule's current week.
        int day = CourseList.dayOfWeek(now);
        int toCurDay = currentCourse.getDayOfWeek() - day;
        int toCurWeek = currentCourse.getWeek() - week;

        if (currentCourse.isInWeek(week)) {

            // Same day: a negative toStart means the course has not started yet. For example,
            // -1,200,000 ms is shown as "starts in" 20 minutes.
            if (toCurDay == 0) {
                long toStart = currentCourse.timeSinceStart(now);
                if (toStart < 0) {
                    String textDuration = formatDuration(toStart);
                    widget.setTextViewText(R.id.tv_cur_time_info,
                            String.format(formatStartIn, textDuration));
                } else {
                    // Once started, a toEnd between -15 minutes and 0 means the course ends within
                    // a quarter hour, so it shows "ends in". Any other toEnd falls through to the
                    // elapsed time since the start.
                    long toEnd = currentCourse.timeSinceEnd(now);
                    if (toEnd < 0 && toEnd > -15 * 60 * 1000) {
                        String textDuration = formatDuration(toEnd);
                        widget.setTextViewText(R.id.tv_cur_time_info,
                                String.format(formatEndIn, textDuration));
                    } else {
                        String textDuration = formatDuration(toStart);
                        widget.setTextViewText(R.id.tv_cur_time_info,
                                String.format(formatBegunFor, textDuration));
                    }
                }

            } else if (toCurDay == 1) {
                widget.setTextViewText(R.id.tv_cur_time_info, tomorrowText);
            } else if (toCurDay == 2) {
                widget.setTextViewText(R.id.tv_cur_time_info, dayAfterTomorrowText);
            } else if (currentCourse.getDayOfWeek() >= day) {

                widget.setTextViewText(R.id.tv_cur_time_info, String.format(
                        formatDaysLater, toCurDay));
            } else {
                widget.setTextViewText(R.id.tv_cur_time_info, String.format(
                        formatDaysLater, toCurDay + 7));
            }
        } else if (toCurWeek == 1 && toCurDay < 0) {
            toCurDay += 7;
            if (toCurDay == 1) {
                widget.setTextViewText(R.id.tv_cur_time_info, tomorrowText);
            } else if (toCurDay == 2) {
                widget.setTextViewText(R.id.tv_cur_time_info, dayAfterTomorrowText);
            } else {
                widget.setTextViewText(R.id.tv_cur_time_info, String.format(
                        formatDaysLater, toCurDay));
            }
        } else if (toCurWeek == 1) {
            widget.setTextViewText(R.id.tv_cur_time_info, nextWeekText);
        } else {

            widget.setTextViewText(R.id.tv_cur_time_info, String.format(
                    formatWeeksLater, toCurWeek));
        }
    }

    // 更新下次课程
    public static void updateNextCourse(RemoteViews widget, int week,
                                 Course nextCourse) {
        if (nextCourse == null) {
            widget.setViewVisibility(R.id.rl_next_course, View.INVISIBLE);
        } else {
            widget.setViewVisibility(R.id.rl_next_course, View.VISIBLE);
            widget.setTextViewText(R.id.tv_next_course_name, nextCourse.getName());
            widget.setTextViewText(R.id.tv_next_period, nextCourse.getStartPeriod() + "-"
                    + nextCourse.getEndPeriod());
            widget.setTextViewText(R.id.tv_next_time_detail, nextCourse.getTimeDetail() + "");
            widget.setTextViewText(R.id.tv_next_place, nextCourse.getPlace() + "");
            long now = currentTimeMillis();
            int day = CourseList.dayOfWeek(now);
            int toNextDay = nextCourse.getDayOfWeek() - day;
            int toNextWeek = nextCourse.getWeek() - week;

            if (nextCourse.isInWeek(week)) {
                if (toNextDay == 0) {

                    long toStart = nextCourse.timeSinceStart(now);
                    if (toStart < 0) {
                        String textDuration = formatDuration(toStart);
                        widget.setTextViewText(R.id.tv_next_time_info,
                                String.format(formatStartIn, textDuration));
                    } else {
                        long dur = nextCourse.timeSinceEnd(now);
                        if (dur < 0 && dur > -15 * 60 * 1000) {
                            String textDuration = formatDuration(dur);
                            widget.setTextViewText(R.id.tv_next_time_info,
                                    String.format(formatEndIn, textDuration));
                        } else {
                            String textDuration = formatDuration(toStart);
                            widget.setTextViewText(R.id.tv_next_time_info,
                                    String.format(formatBegunFor, textDuration));
                        }
                    }
                } else if (toNextDay == 1) {
                    widget.setTextViewText(R.id.tv_next_time_info, tomorrowText);
                } else if (toNextDay == 2) {
                    widget.setTextViewText(R.id.tv_next_time_info, dayAfterTomorrowText);
                } else if (nextCourse.getDayOfWeek() >= day) {
                    widget.setTextViewText(R.id.tv_next_time_info, String
                            .format(formatDaysLater, toNextDay));
                } else {
                    widget.setTextViewText(R.id.tv_next_time_info, String
                            .format(formatDaysLater, toNextDay + 7));
                }
            } else if (toNextWeek == 1 && toNextDay < 0) {
                toNextDay += 7;
                if (toNextDay == 1) {
                    widget.setTextViewText(R.id.tv_next_time_info, tomorrowText);
                } else if (toNextDay == 2) {
                    widget.setTextViewText(R.id.tv_next_time_info, dayAfterTomorrowText);
                } else {
                    widget.setTextViewText(R.id.tv_next_time_info, String
                            .format(formatDaysLater, toNextDay));
                }
            } else if (toNextWeek == 1) {

                widget.setTextViewText(R.id.tv_next_time_info, nextWeekText);
            } else {

                widget.setTextViewText(R.id.tv_next_time_info, String.format(
                        formatWeeksLater, toNextWeek));
            }
        }
    }

    // 更新当前课程和接下来的课程
    public static void updateViews(Context context, RemoteViews widget, CourseList schedule) {

        if (widget != null) {
            if (schedule == null) {

                showNoCourse(widget);
            } else {
                long now = currentTimeMillis();
                // Asks for two courses starting from now. The first becomes the current slot; a
                // single result leaves the next slot hidden through the null passed below.
                ArrayList<Course> target = schedule.getUpcomingCourses(now, 2);
                if (target == null || target.size() == 0) {

                    showNoCourse(widget);
                } else {
                    Course currentCourse = target.get(0);
                    Course nextCourse = target.size() == 1 ? null : target.get(1);
                    // Both slots are measured against the same schedule week so their week offsets
                    // agree.
                    int weekOfSchedule = schedule.getCurrentWeek();
                    ScheduleWidgetProvider_4_2.updateCurrentCourse(widget, weekOfSchedule, currentCourse);
                    ScheduleWidgetProvider_4_2.updateNextCourse(widget, weekOfSchedule, nextCourse);
                }
            }
        }
    }

    // 更新 widget
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.schedule_widget_provider_4_2);

        updateViews(context, widget, schedule);

        widget.setOnClickPendingIntent(R.id.rl_current_course, getPendingIntent(context, R.id.rl_current_course));
        widget.setOnClickPendingIntent(R.id.rl_next_course, getPendingIntent(context, R.id.rl_next_course));

        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The suffix and format strings are static and are only filled by loadResourceStrings. The
        // formatting methods depend on them, so this call must come before any update.
        loadResourceStrings(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Besides the strings, this reloads the course list from storage, so each caller renders
     * current data. It must run before any formatting.
     */
    private void loadResourceStrings(Context context) {
        store = new CourseStorage(context);
        schedule = CourseList.fromData(store.getScheduleData());

        resources = context.getResources();

        secondSuffix = resources.getString(R.string.schedule_widget_second);
        minuteSuffix = resources.getString(R.string.schedule_widget_minute);
        hourSuffix = resources.getString(R.string.schedule_widget_hour);
        daySuffix = resources.getString(R.string.schedule_widget_day);
        tomorrowText = resources.getString(R.string.schedule_widget_tomorrow);
        dayAfterTomorrowText = resources.getString(R.string.schedule_widget_the_day_after_tomorrow);
        nextWeekText = resources.getString(R.string.schedule_widget_next_week);
        formatStartIn = resources.getString(R.string.schedule_widget_format_start_in);
        formatBegunFor = resources.getString(R.string.schedule_widget_format_begun_for);
        formatEndIn = resources.getString(R.string.schedule_widget_format_end_in);
        formatDaysLater = resources.getString(R.string.schedule_widget_format_days_later);
        formatWeeksLater = resources.getString(R.string.schedule_widget_format_weeks_later);

        toastUpdated = resources.getString(R.string.schedule_widget_toast_updated);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches standard widget broadcasts such as onUpdate; only the custom
        // action is handled below.
        super.onReceive(context, intent);
        Log.d(TAG, "ScheduleWidgetProvider_4_2.onReceive(), PID="+android.os.Process.myPid());

        if (ACTION_UPDATE_WIDGET.equals(intent.getAction())) {
            loadResourceStrings(context);

            String from = intent.getStringExtra("FROM");
            Log.d(TAG, "intent from: " + from);

            RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.schedule_widget_provider_4_2);

            updateViews(context, updateViews, schedule);
            updateViews.setOnClickPendingIntent(R.id.rl_current_course, getPendingIntent(context, R.id.rl_current_course));
            updateViews.setOnClickPendingIntent(R.id.rl_next_course, getPendingIntent(context, R.id.rl_next_course));

            // Updating by ComponentName pushes the same views to every placed instance of this
            // widget, not to a single id.
            ComponentName componentName = new ComponentName(context,
                    ScheduleWidgetProvider_4_2.class);
            AppWidgetManager.getInstance(context).updateAppWidget(componentName,
                    updateViews);

            // A tap within 900 ms of the last counted one opens the app; otherwise it only shows
            // the toast. Example: a tap at 10,000 with the last tap at 0 shows the toast and sets
            // last to 10,000. A tap at 10,600 differs by 600 and opens the activity, then sets
            // last to 9,100. A third tap at 10,900 then differs by 1,800 and shows the toast
            // instead of opening the app again. Math.abs also counts a clock that went backwards.
            if (intent.getBooleanExtra("click", false)) {
                long curClickTime = System.currentTimeMillis();

                if (Math.abs(curClickTime - lastClickTime) < 900) {
                    lastClickTime = curClickTime - 1500;
                    Intent intentMain = new Intent(context.getApplicationContext(), ScheduleMainActivity.class);
                    // A receiver context has no task of its own, so starting an activity from it
                    // needs NEW_TASK.
                    intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intentMain.putExtra("FROM", "Widget");
                    context.startActivity(intentMain);
                } else {
                    lastClickTime = curClickTime;
                    Toast.makeText(context.getApplicationContext(), toastUpdated, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    // 由控件ID得到PendingIntent
    private static PendingIntent getPendingIntent(Context context, int id) {
        Intent intent = new Intent();
        intent.setClass(context, ScheduleWidgetProvider_4_2.class);
        intent.setAction(ACTION_UPDATE_WIDGET);

        intent.putExtra("id", id);
        intent.putExtra("click", true);
        intent.putExtra("FROM", "getPendingIntent()");

        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 刷新小部件
     */
    public static void refreshWidget(Context context) {
        ComponentName componentName = new ComponentName(context, ScheduleWidgetProvider_4_2.class);

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.schedule_widget_provider_4_2);
        CourseStorage store = new CourseStorage(context);

        CourseList courseList = CourseList.fromData(store.getScheduleData());
        if (courseList != null) {
            try {
                // The throwaway instance exists only to fill the static strings through
                // loadResourceStrings; its reloaded schedule is discarded and courseList is used
                // instead.
                new ScheduleWidgetProvider_4_2().loadResourceStrings(context);
                updateViews(context, views, courseList);
                views.setOnClickPendingIntent(R.id.rl_current_course, getPendingIntent(context, R.id.rl_current_course));
                views.setOnClickPendingIntent(R.id.rl_next_course, getPendingIntent(context, R.id.rl_next_course));
                AppWidgetManager.getInstance(context.getApplicationContext())
                        .updateAppWidget(componentName,views);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
