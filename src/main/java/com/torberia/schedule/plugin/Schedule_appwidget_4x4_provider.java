/*
 * Draws a home-screen widget with a five-by-five grid of one school week's courses, and lets the
 * user step between weeks. Each broadcast first goes through onReceive, which sets the context and
 * settings helper, reads today's school week and weekday, and for the arrow actions stores a new
 * week in ScheduleSettings before redrawing. updateWidget reads the stored week back, parses the
 * stored course JSON into per-day slot lists and overlays custom courses on empty slots. It then
 * fills cells, header, click intents and background into one RemoteViews that is pushed to every
 * instance of this provider. The context and helper fields are set only in onReceive, so drawing
 * depends on it having run first.
 */
package com.torberia.schedule.plugin;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.PhotoUtilsActivity;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.mainlogin.StuInfo;
import com.torberia.schedule.ScheduleHomeActivity;
import com.torberia.schedule.data.ScheduleStore;
import com.torberia.schedule.model.Course;
import com.torberia.schedule.util.CourseColors;
import com.torberia.schedule.util.ScheduleSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule_appwidget_4x4_provider extends AppWidgetProvider {

    public static final String ACTION_APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String ACTION_CHANGE = "com.torberia.schedule.plugin.CHANGE";
    private static final String ACTION_NEXT_WEEK = "com.torberia.schedule.plugin.NEXTWEEK";
    private static final String ACTION_PRE_WEEK = "com.torberia.schedule.plugin.PREWEEK";

    private static final String LOG_TAG = "ScheduleWidget";

    /**
     * Pre-incremented before use, so the first distinct course name gets 1, the next 2, and so on;
     * together with colorIndexMap it gives each name a stable number while this instance lives.
     */
    private int colorCounter = 0;  //record color when add though map
    HashMap<String, String> colorIndexMap = new HashMap<>();

    /**
     * Holds today's school week inside onReceive, but updateWidget overwrites it with the week
     * being shown, which is the week the course filters use.
     */
    private int currentWeek;
    /**
     * A Calendar.DAY_OF_WEEK value (Sunday 1 through Saturday 7), or 0 when the shown week is not
     * today's week, so that no header column is highlighted.
     */
    private int weekDay;

    private Context context;
    private ScheduleSettings helper;

    /**
     * Inclusive bounds used to clamp the arrow steps and to pick the disabled arrow images.
     */
    private static final int MIN_WEEK = 1;
    private static final int MAX_WEEK = 25;

    /**
     * Indexed [day][slot], matching the outer and inner list order produced by parseCourses.
     */
    private static final int[][] Course_View_IDS = {
            {R.id.tv_schedule_course_1_1, R.id.tv_schedule_course_1_2, R.id.tv_schedule_course_1_3, R.id.tv_schedule_course_1_4, R.id.tv_schedule_course_1_5},
            {R.id.tv_schedule_course_2_1, R.id.tv_schedule_course_2_2, R.id.tv_schedule_course_2_3, R.id.tv_schedule_course_2_4, R.id.tv_schedule_course_2_5},
            {R.id.tv_schedule_course_3_1, R.id.tv_schedule_course_3_2, R.id.tv_schedule_course_3_3, R.id.tv_schedule_course_3_4, R.id.tv_schedule_course_3_5},
            {R.id.tv_schedule_course_4_1, R.id.tv_schedule_course_4_2, R.id.tv_schedule_course_4_3, R.id.tv_schedule_course_4_4, R.id.tv_schedule_course_4_5},
            {R.id.tv_schedule_course_5_1, R.id.tv_schedule_course_5_2, R.id.tv_schedule_course_5_3, R.id.tv_schedule_course_5_4, R.id.tv_schedule_course_5_5}
    };
    /**
     * Index i is highlighted when i equals weekDay - 2, so index 0 is Monday.
     */
    private static final int[] Day_View_IDS = {
            R.id.tv_schedule_day_1, R.id.tv_schedule_day_2, R.id.tv_schedule_day_3, R.id.tv_schedule_day_4, R.id.tv_schedule_day_5
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        helper = new ScheduleSettings(context);
        this.context = context;

        currentWeek = new AppPreferences(context).getSchoolWeek();
        Calendar cal = Calendar.getInstance();
        // Taken fresh on every broadcast, so ACTION_APPWIDGET_UPDATE always realigns the shown
        // week and highlighted day with today.
        weekDay = cal.get(Calendar.DAY_OF_WEEK);

        String action = intent.getAction();
        switch (action) {
            // Only stores today's week and day; the redraw comes when super.onReceive dispatches
            // this action to onUpdate.
            case ACTION_APPWIDGET_UPDATE:
                helper.setWeek(currentWeek);
                helper.setWeekDay(weekDay);
                break;
            case ACTION_PRE_WEEK:
                int week = helper.getWeek() - 1;
                // Clamps at the lower bound: shown week 1 gives 0, which becomes 1 again.
                if (week <= MIN_WEEK) week = MIN_WEEK;
                helper.setWeek(week);
                // Setting 0 on another week makes fillHeader's index weekDay - 2 equal -2, so no
                // day is highlighted.
                if (week == currentWeek) helper.setWeekDay(weekDay);
                else helper.setWeekDay(0);
                updateWidget(AppWidgetManager.getInstance(context));
                break;
            case ACTION_NEXT_WEEK:
                int week1 = helper.getWeek() + 1;
                // Clamps at the upper bound: 25 + 1 = 26 becomes 25.
                if (week1 > MAX_WEEK) week1 = MAX_WEEK;
                helper.setWeek(week1);
                if (week1 == currentWeek) helper.setWeekDay(weekDay);
                else helper.setWeekDay(0);
                updateWidget(AppWidgetManager.getInstance(context));
                break;
            // Redraws with the stored week and day and leaves them unchanged.
            case ACTION_CHANGE:
                updateWidget(AppWidgetManager.getInstance(context));
        }
        // Runs after the custom handling so that the standard widget actions still reach onUpdate,
        // onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Uses the context and helper fields that onReceive set just before super.onReceive called
        // this method.
        updateWidget(appWidgetManager);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Persists whether any instance of this widget exists, so other code can check it without
        // a live provider.
        new ScheduleSettings(context).setWidgetEnabled(true);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        new ScheduleSettings(context).setWidgetEnabled(false);
    }

    private void updateWidget(AppWidgetManager manager) {

        // Switches from today's week to the stored shown week before parsing, so the courses match
        // the week the user stepped to.
        currentWeek = helper.getWeek();
        weekDay = helper.getWeekDay();

        /* make layout view */
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.schedule_appwidget_4x4_provider);

        // With no stored course data only the placeholder text is shown; the grid, header, click
        // intents and background are not touched in this branch.
        if (new ScheduleStore(context).getCourseData().equals("")) {
            remoteViews.setViewVisibility(R.id.ll_schedule_4x4_course, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_schedule_4x4_no, View.VISIBLE);

        } else {
            remoteViews.setViewVisibility(R.id.ll_schedule_4x4_course, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_schedule_4x4_no, View.GONE);

            List<List<Course>> courseListList = addCustomCourses(parseCourses(new ScheduleStore(context).getCourseData()));

            fillCourses(remoteViews, courseListList);

            fillHeader(remoteViews);

            bindClickIntents(remoteViews);

            setBackground(remoteViews);
        }

        manager.updateAppWidget(new ComponentName(context, Schedule_appwidget_4x4_provider.class), remoteViews);
    }

    /**
     * Expects {"course": [day][slot]}, where each slot is either null (read as the text "null") or
     * an array of candidate courses. A candidate is kept only if it is the first in its slot whose
     * startWeek..endWeek range covers currentWeek and whose weekType fits: 0 every week, 1 odd
     * weeks, 2 even weeks. Example: in week 4 a weekType 1 entry is skipped and a later weekType 2
     * entry is kept. A slot with no match gets a blank Course, so slot indices stay aligned with
     * the grid.
     */
    private List<List<Course>> parseCourses(String json) {

        List<List<Course>> listList = new ArrayList<>();

        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray arr = jObj.getJSONArray("course");
            for (int i = 0; i < arr.length(); i++) {
                List<Course> dayList = new ArrayList<>();
                JSONArray arr1 = arr.getJSONArray(i);
                for (int j = 0; j < arr1.length(); j++) {
                    if (arr1.getString(j).equals("null")) dayList.add(new Course());
                    else {
                        JSONArray arr2 = arr1.getJSONArray(j);
                        boolean isEmptySpace = true;
                        for (int k = 0; k < arr2.length(); k++) {
                            JSONObject course = arr2.getJSONObject(k);
                            Course entry = new Course(course);
                            if (isEmptySpace && entry.startWeek <= currentWeek && entry.endWeek >= currentWeek) {
                                if ((entry.weekType == 1) && (currentWeek % 2 == 1)) {
                                    dayList.add(entry);
                                    isEmptySpace = false;
                                } else if ((entry.weekType == 2) && (currentWeek % 2 == 0)) {
                                    dayList.add(entry);
                                    isEmptySpace = false;
                                } else if ((entry.weekType == 0)) {
                                    dayList.add(entry);
                                    isEmptySpace = false;
                                }
                            }
                        }
                        if (isEmptySpace) dayList.add(new Course());
                    }
                }
                listList.add(dayList);
            }
        } catch (JSONException e) {
        }

        // On malformed JSON the exception is swallowed, and the result holds only the days
        // completed before the error.
        return listList;
    }

    /**
     * Splits the stored custom courses on the separator and reads each piece as [day, course
     * object, slot]. An entry replaces a slot only if that slot's name is "unknown" and the
     * entry's weekType fits the parity of the shown week; start and end weeks are not checked
     * here. Example: [2, {...weekType 1}, 3] in week 5 fills day 2, slot 3. The first JSON error
     * stops the loop and keeps the pieces already applied, and src is changed in place.
     */
    private List<List<Course>> addCustomCourses(List<List<Course>> src) {
        try {
            String customs = helper.getCustomCourses();
            String[] pieces = customs.split("PPPPPPPPP");
            for (String piece : pieces) {
                Log.e(LOG_TAG, "addCustomCourse: " + piece);
                JSONArray tag = new JSONArray(piece);
                int day = tag.getInt(0);
                int time = tag.getInt(2);
                JSONObject course = tag.getJSONObject(1);
                Course entry = new Course(course, true);
                if (src.get(day).get(time).getName().equals("unknown")) {
                    // Despite its name, this flag is true when the entry's weekType fits the shown
                    // week.
                    boolean doubleWeek = (entry.weekType == 1) && (currentWeek % 2 == 1);
                    doubleWeek |= (entry.weekType == 2) && (currentWeek % 2 == 0);
                    doubleWeek |= (entry.weekType == 0);
                    if (doubleWeek) {
                        src.get(day).set(time, entry);
                    }
                }
            }
        } catch (JSONException e) {
        }

        return src;
    }

    private void fillCourses(RemoteViews remoteViews, List<List<Course>> courseList) {
        // The size check only guards against an empty parse; beyond that the loops assume five
        // days of five slots.
        if (courseList.size() > 0) {
            for (int i = 0; i < 5; i++) {
                List<Course> dayList = courseList.get(i);
                for (int j = 0; j < 5; j++) {
                    Course entry = dayList.get(j);
                    if (!entry.name.equals("unknown")) {
                        String mes = entry.name + "\n" + entry.place;
                        // The same name keeps the same number, which wraps modulo the palette
                        // size, so repeated courses share a background.
                        int colorIndex = colorIndexOf(entry.getName()) % CourseColors.COLOR_COUNT;
                        remoteViews.setTextViewText(Course_View_IDS[i][j], mes);
                        remoteViews.setInt(Course_View_IDS[i][j], "setBackgroundResource", CourseColors.getBackground(colorIndex, false));
                    } else {
                        remoteViews.setTextViewText(Course_View_IDS[i][j], "");
                        // A color of 0 is fully transparent in ARGB, so empty cells show the
                        // widget background.
                        remoteViews.setInt(Course_View_IDS[i][j], "setBackgroundColor", 0);
                    }
                }
            }
        }
    }

    private void fillHeader(RemoteViews remoteViews) {
        for (int i = 0; i < Day_View_IDS.length; i++) {
            // Only Monday (2) through Friday (6) map to columns 0 to 4; Saturday, Sunday and 0
            // match no column.
            if (i == (weekDay - 2)) {
                remoteViews.setTextColor(Day_View_IDS[i], getColor(R.color.reading_text_color));
            } else {
                remoteViews.setTextColor(Day_View_IDS[i], getColor(R.color.text_color));
            }
        }
        remoteViews.setTextViewText(R.id.tv_appwidget_4x4_title, "第  " + currentWeek + "  周");
        // Only the arrow image changes at the bounds; the click intent stays bound, and
        // onReceive's clamping keeps the week in range.
        if (currentWeek <= MIN_WEEK)
            remoteViews.setImageViewResource(R.id.iv_appwidget_4x4_left, R.drawable.app_widget_left4_3_disabled);
        else
            remoteViews.setImageViewResource(R.id.iv_appwidget_4x4_left, R.drawable.app_widget_left4_3);
        if (currentWeek >= MAX_WEEK)
            remoteViews.setImageViewResource(R.id.iv_appwidget_4x4_right, R.drawable.app_widget_right4_3_disabled);
        else
            remoteViews.setImageViewResource(R.id.iv_appwidget_4x4_right, R.drawable.app_widget_right4_3);
    }

    private void bindClickIntents(RemoteViews remoteViews) {
        Intent intent = new Intent(context, ScheduleHomeActivity.class);
        // All three PendingIntents use request code 0, but they differ in target or action, so
        // none of them replaces another.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.ll_schedule_4x4_content, pi);

        Intent intent1 = new Intent(ACTION_NEXT_WEEK);
        // Limited to this app: from Android 8 an implicit broadcast no longer reaches a receiver
        // declared in the manifest.
        intent1.setPackage(context.getPackageName());
        PendingIntent pi1 = PendingIntent.getBroadcast(context, 0, intent1, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_appwidget_4x4_right, pi1);

        Intent intent2 = new Intent(ACTION_PRE_WEEK);
        intent2.setPackage(context.getPackageName());
        PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, intent2, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_appwidget_4x4_left, pi2);
    }

    private void setBackground(RemoteViews remoteViews) {
        int background = helper.getBackgroundResId();
        // A stored id of 0 or the generic default drawable is swapped for the helper's default
        // resource.
        if (background == 0 || background == R.drawable.ic_week_course_bg_default)
            background = helper.getDefaultBackgroundRes();
        if (helper.isUseCustomBackground()) {
            // Clears the stored resource id while a custom photo is in use.
            helper.setBackgroundResId(0);
            Bitmap bitmap = PhotoUtilsActivity.getBitmapByPath(
                    PhotoUtilsActivity.makeAbsolutePath(context, "/com.torberia.bus.main/files/coursephoto", getCoursePhotoPath()));
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.iv_schedule_4x4_bg, bitmap);
            } else {
                // If the photo cannot be loaded, custom mode is switched off for later draws and
                // the resource background is used.
                helper.setUseCustomBackground(false);
                remoteViews.setImageViewResource(R.id.iv_schedule_4x4_bg, background == 0 ? helper.getDefaultBackgroundRes() : background);
            }
        } else {
            remoteViews.setImageViewResource(R.id.iv_schedule_4x4_bg, background);
        }
    }

    /**
     * Counter values are stored as strings and parsed back; an unseen tag gets the next counter
     * value, starting at 1.
     */
    private int colorIndexOf(String tag) {

        String color;
        if (colorIndexMap.containsKey(tag))
            color = colorIndexMap.get(tag);
        else {
            colorIndexMap.put(tag, "" + ++colorCounter);
            color = "" + colorCounter;
        }

        return Integer.parseInt(color);
    }

    private int getColor(int colorId) {
        return ActivityCompat.getColor(context, colorId);
    }

    private String getCoursePhotoPath() {
        StuInfo info = new StuInfoStore(context).getStuInfo();
        // Without student info or a card number, a shared file name is used instead of the
        // per-card name.
        if (info == null || info.getCardno() == null || info.getCardno().equals(""))
            return "/coursebg.jpg&w=400";
        else return "/" + info.getCardno() + ".jpg&w=400";
    }
}
