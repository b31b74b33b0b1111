package com.torberia.schedule.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.schedule.ScheduleHomeActivity;
import com.torberia.schedule.ScheduleTest;
import com.torberia.schedule.data.ScheduleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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
        ScheduleTest.await(() -> !new ScheduleStore(app).getCourseData().isEmpty());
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

    static void dump(View v, String indent) {
        System.out.println("DUMP " + indent + v + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void weekWidgetShowsTheWeeksCourses() throws Exception {
        View widget = place(new Schedule_appwidget_4x4_provider(), 4);
        dump(widget, "");
        assertEquals("第  5  周", text(widget, R.id.tv_appwidget_4x4_title));
        assertEquals("线性代数\n教2-105", text(widget, R.id.tv_schedule_course_2_2));
    }
}
