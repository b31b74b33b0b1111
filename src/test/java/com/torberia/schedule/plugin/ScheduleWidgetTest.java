package com.torberia.schedule.plugin;

import static com.torberia.Await.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.schedule.ScheduleChoosePhotoActivity;
import com.torberia.schedule.ScheduleHomeActivity;
import com.torberia.schedule.SchedulePreviewPhotoActivity;
import com.torberia.schedule.ScheduleTest;
import com.torberia.schedule.data.ScheduleStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import team.itoken.schedule.CourseStorage;
import team.itoken.schedule.ScheduleMainActivity;
import team.itoken.schedule.ScheduleMainTest;
import team.itoken.schedule.WidgetSettingActivity;
import team.itoken.schedule.model.CourseList;
import team.itoken.schedule.widget.ScheduleWidgetProvider_4_2;

/** The timetable widgets, placed and updated through AppWidgetManager, drawn from the stand-in's timetable. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProviderUpdateShadow.class)
public class ScheduleWidgetTest {
    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() throws Exception {
        new ScheduleTest().setUp();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        Robolectric.buildActivity(ScheduleHomeActivity.class).setup();   // the grid fetches and caches the timetable
        await(() -> !new ScheduleStore(app).getCourseData().isEmpty());
    }

    /**
     * Places a widget of the provider and hands it the update the system sends (straight to the provider: the host
     * delivers broadcasts by action, not by component); returns the widget's view.
     */
    private View place(AppWidgetProvider provider, int id) {
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider.getClass()));
        send(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return shadowOf(manager).getViewFor(id);
    }

    private void send(AppWidgetProvider provider, Intent intent) {
        provider.onReceive(app, intent);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void weekWidgetShowsTheWeeksCourses() throws Exception {
        View widget = place(new Schedule_appwidget_4x4_provider(), 4);
        assertEquals("第  5  周", text(widget, R.id.tv_appwidget_4x4_title));
        assertEquals("线性代数\n教2-105", text(widget, R.id.tv_schedule_course_2_2));
        assertEquals("大学物理\n理学楼101", text(widget, R.id.tv_schedule_course_3_4));   // odd weeks only

        widget.findViewById(R.id.iv_appwidget_4x4_right).performClick();   // week 6
        ShadowLooper.idleMainLooper();
        widget = shadowOf(manager).getViewFor(4);
        assertEquals("第  6  周", text(widget, R.id.tv_appwidget_4x4_title));
        assertEquals("", text(widget, R.id.tv_schedule_course_3_4));
    }

    /** Today's courses in week 5 from data/courses.tsv, Monday first. */
    private static final String[][] TODAY = {{"高等数学A", "数据结构"}, {"大学英语", "线性代数"}, {"计算机组成原理", "大学物理"},
            {"数据结构", "Java程序设计"}, {"软件工程导论", "形势与政策"}, {"大学生心理健康", "摄影基础"}, {"体育", "创新创业基础"}};

    private static int today() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    @Test
    public void oneSlotWidgetShowsTodaysCoursesOneByOne() {
        View widget = place(new Schedule_appwidget_4x1_provider(), 1);
        assertEquals(TODAY[today()][0], text(widget, R.id.name_4_1));
        PendingIntent down = PendingIntent.getBroadcast(app, 0, new Intent(app, Schedule_appwidget_4x1_provider.class)
                .setAction(Schedule_appwidget_4x3_provider.NEXT_ACTION), PendingIntent.FLAG_NO_CREATE);
        // the widget's down button sends it to the 4x1 provider alone (Robolectric would hand it to the 4x3 too)
        send(new Schedule_appwidget_4x1_provider(), shadowOf(down).getSavedIntent());
        widget = shadowOf(manager).getViewFor(1);
        assertEquals(TODAY[today()][1], text(widget, R.id.name_4_1));
        widget.findViewById(R.id.subcourse_contain_parent_4_1).performClick();   // a tap opens the week grid
        assertEquals(ScheduleHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threeSlotWidgetShowsTodayAndTheNextDay() {
        View widget = place(new Schedule_appwidget_4x3_provider(), 3);
        assertEquals(TODAY[today()][1], ((TextView) ((ViewGroup) widget.findViewById(R.id.subcourse_contain_parent))
                .getChildAt(1).findViewById(R.id.name_4_3)).getText().toString());
        widget.findViewById(R.id.get_next_day).performClick();
        ShadowLooper.idleMainLooper();
        widget = shadowOf(manager).getViewFor(3);
        assertEquals(TODAY[(today() + 1) % 7][0], text(widget, R.id.name_4_3));
        assertEquals(today() == 6 ? "第6周 星期一" : "第5周 " + new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"}[today() + 1],
                text(widget, R.id.navigationTitle));
    }

    @Test
    public void nextCourseWidgetIsConfiguredAndShowsTheUpcomingCourses() throws Exception {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetSettingActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2);
        WidgetSettingActivity setting = Robolectric.buildActivity(WidgetSettingActivity.class, configure).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_sheet_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals(2, shadowOf(setting).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(setting.isFinishing());

        ScheduleMainTest.open();   // the v3 schedule stores the timetable the widget reads
        CourseStorage storage = new CourseStorage(app);
        await(() -> storage.getScheduleData().contains("start_date"));
        Calendar monday = Calendar.getInstance();   // the term's week 1 begins next Monday, whatever today is
        monday.add(Calendar.DATE, 8 - CourseList.dayOfWeek(monday.getTimeInMillis()));
        storage.setCourseData(new JSONObject(storage.getScheduleData())
                .put("start_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(monday.getTime())).toString());
        View widget = place(new ScheduleWidgetProvider_4_2(), 2);
        assertEquals("高等数学A", text(widget, R.id.tv_cur_course_name));   // that Monday's two courses
        assertEquals("数据结构", text(widget, R.id.tv_next_course_name));

        widget.findViewById(R.id.rl_current_course).performClick();   // a tap refreshes, a second one opens the schedule
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.schedule_widget_toast_updated), ShadowToast.getTextOfLatestToast());
        shadowOf(manager).getViewFor(2).findViewById(R.id.rl_current_course).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduleMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Widget", opened.getStringExtra("FROM"));
    }

    private int background(View widget) {
        return shadowOf(((ImageView) widget.findViewById(R.id.iv_schedule_4x4_bg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aChosenBackgroundShowsInTheWeekWidget() throws Exception {
        ActivityController<ScheduleChoosePhotoActivity> choose = Robolectric.buildActivity(ScheduleChoosePhotoActivity.class).setup();
        RecyclerView photos = (RecyclerView) choose.get().findViewById(R.id.rv_schedule_photo);
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 3000);
        photos.findViewHolderForAdapterPosition(2).itemView.performClick();   // 南湖掠影: preview, then set
        Intent preview = shadowOf(choose.get()).getNextStartedActivity();
        SchedulePreviewPhotoActivity set = Robolectric.buildActivity(SchedulePreviewPhotoActivity.class, preview).setup().get();
        set.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);   // the menu key brings up the preview's own menu
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_schedule_preview_set).performClick();
        assertEquals(ScheduleHomeActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.ic_week_course_bg_nhly, background(place(new Schedule_appwidget_4x4_provider(), 4)));

        choose.get().findViewById(R.id.tv_schedule_choose_localphoto).performClick();   // a picked photo, cropped
        Intent pick = shadowOf(choose.get()).getNextStartedActivity();
        shadowOf(choose.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(choose.get()).getNextStartedActivity();
        FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath());
        Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(choose.get()).receiveResult(crop, Activity.RESULT_OK, new Intent());
        View widget = place(new Schedule_appwidget_4x4_provider(), 4);   // the next periodic update
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.iv_schedule_4x4_bg)).getDrawable()).getBitmap();
        assertEquals(500, shown.getWidth());
    }
}
