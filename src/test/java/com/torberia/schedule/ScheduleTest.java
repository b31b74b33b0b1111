package com.torberia.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.data.ScheduleStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The week grid (ScheduleHomeActivity) and the screens it opens, against the stand-in's timetable (data/courses.tsv). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        StuInfo student = new StuInfo(new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"217801\",\"name\":\"张晓明\","
                + "\"nickName\":\"晓明\",\"type\":\"本科生\"}"), StuInfo.MODE_WEB);
        student.setJwcPwd("jwc123456");
        new StuInfoStore(app).saveStuInfo(student);
        new SettingsPrefs(app).setLoggedIn(true);
        new AppPreferences(app).setSchoolWeek(5);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The shown week's grid cell of a day (0 = Monday) and slot (0..4): its id joins column, 0 and slot. */
    static TextView cell(ScheduleHomeActivity grid, int day, int slot) {
        return (TextView) grid.getSupportFragmentManager().findFragmentById(R.id.calendar_fragment).getView()
                .findViewById(Integer.parseInt((day + 1) + "0" + slot));
    }

    /** A text of the latest dialog (support or platform). */
    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void weekGridShowsTheStudentsCoursesForTheChosenWeek() throws Exception {
        ScheduleHomeActivity grid = Robolectric.buildActivity(ScheduleHomeActivity.class, new Intent()).setup().get();
        await(() -> !new ScheduleStore(app).getCourseData().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals("第5周", grid.titleView.getText().toString());
        assertEquals("高等数学A@教1-201", cell(grid, 0, 0).getText().toString());
        assertEquals("线性代数@教2-105*", cell(grid, 1, 1).getText().toString());   // two courses share the slot

        cell(grid, 1, 1).performClick();   // lists both courses of the cell; an office course is refused
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView courses = (ListView) list.findViewById(R.id.schDetial_listview);
        assertEquals(2, courses.getAdapter().getCount());
        courses.performItemClick(null, 1, 1);
        assertEquals("教务处导出的课程不能更改", dialogText(android.R.id.message));

        grid.titleView.performClick();   // week 10 from the week list
        ListView weeks = grid.weekListView;
        weeks.performItemClick(null, 9, 9);
        ShadowLooper.idleMainLooper();
        assertEquals("第10周", grid.titleView.getText().toString());
        assertEquals("概率论与数理统计@教2-105*", cell(grid, 1, 1).getText().toString());

        shadowOf(grid).clickMenuItem(R.id.action_schedule_refresh);
        await(() -> "课表get√".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(grid).clickMenuItem(R.id.action_schedule_addShortCut);
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(ScheduleHomeActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
    }

    /** Opens the activity that the given one started last, with the intent it built. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    @Test
    public void anAddedCourseShowsInTheGridAndCanBeEdited() throws Exception {
        ActivityController<ScheduleHomeActivity> controller = Robolectric.buildActivity(ScheduleHomeActivity.class).setup();
        ScheduleHomeActivity grid = controller.get();
        await(() -> cell(grid, 0, 1) != null);
        cell(grid, 0, 1).performClick();   // an empty cell opens the add form
        ScheduleAddCourseActivity add = next(grid);
        ScheduleAddCourseFragment form = (ScheduleAddCourseFragment) add.getSupportFragmentManager()
                .findFragmentById(R.id.schedule_add_course_fragment);
        form.addButton.performClick();
        assertEquals("课程名、周次、节数不能为空", ShadowToast.getTextOfLatestToast());

        form.nameEdit.setText("编译原理");
        form.placeEdit.setText("计算机楼101");
        form.teacherEdit.setText("钱进");
        form.weekView.performClick();   // weeks 1 to 16
        form.weekGridView.performItemClick(null, 0, 0);
        form.weekGridView.performItemClick(null, 15, 15);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveweekBtn).performClick();
        form.classPicker.setValue(1);   // Monday, slot 2
        form.slotView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveclassBtn).performClick();
        assertEquals("第01-16周", form.weekView.getText().toString());
        assertEquals("周一第2大节", form.slotView.getText().toString());
        form.addButton.performClick();
        await(add::isFinishing);
        assertEquals("", new ScheduleStore(app).getCourseData());   // cleared: the grid fetches again

        controller.pause().resume();
        await(() -> cell(grid, 0, 1) != null && "编译原理@计算机楼101".equals(cell(grid, 0, 1).getText().toString()));

        cell(grid, 0, 1).performClick();   // a custom course opens the edit form, filled in
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.schDetial_listview)).performItemClick(null, 0, 0);
        ScheduleEditCourseActivity edit = next(grid);
        ScheduleAddCourseFragment editForm = (ScheduleAddCourseFragment) edit.getSupportFragmentManager()
                .findFragmentById(R.id.schedule_add_course_fragment);
        assertEquals("编译原理", editForm.nameEdit.getText().toString());
        editForm.placeEdit.setText("计算机楼102");
        editForm.addButton.performClick();
        await(edit::isFinishing);
        controller.pause().resume();
        await(() -> cell(grid, 0, 1) != null && "编译原理@计算机楼102".equals(cell(grid, 0, 1).getText().toString()));
    }

    @Test
    public void customCoursesOfVersion1AreUploadedWhenTheStudentAgrees() throws Exception {
        StringBuilder week = new StringBuilder("[");   // the 1.x timetable the splash migrates: 书法 on Monday, slot 2
        for (int day = 0; day < 7; day++) {
            week.append(day == 0 ? "{" : ",{");
            for (int slot = 1; slot <= 5; slot++) {
                boolean course = day == 0 && slot == 2;
                week.append(slot == 1 ? "" : ",").append("\"c").append(slot).append("\":{\"cname1\":\"")
                        .append(course ? "书法\",\"cdetail1\":\"第1-16周上课,张老师,艺术楼\"}" : "\"}");
            }
            week.append('}');
        }
        ScheduleStore store = new ScheduleStore(app);
        store.setSno("0121510870101");
        store.setCourse(week.append(']').toString());
        ScheduleHomeActivity first = Robolectric.buildActivity(ScheduleHomeActivity.class).setup().get();
        await(() -> !store.getCourseData().isEmpty());
        first.finish();

        ScheduleHomeActivity grid = Robolectric.buildActivity(ScheduleHomeActivity.class).setup().get();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", store.getCourse());
        await(() -> "课表get√".equals(ShadowToast.getTextOfLatestToast()));
        if (!"书法@".equals(cell(grid, 0, 1).getText().toString())) {   // the fetch may have overtaken the upload
            ShadowToast.reset();
            shadowOf(grid).clickMenuItem(R.id.action_schedule_refresh);
            await(() -> "课表get√".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("书法@", cell(grid, 0, 1).getText().toString());
    }
}
