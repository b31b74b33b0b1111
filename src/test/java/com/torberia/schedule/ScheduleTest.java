package com.torberia.schedule;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.jwcdata.core.JwcDataHelper;
import com.torberia.jwcdata.service.SilentlyUpdateService;
import com.torberia.mainlogin.JwcLoginActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.data.ScheduleStore;
import com.torberia.schedule.model.CourseDay;
import com.torberia.schedule.model.TimeTableView;
import com.torberia.schedule.note.NoteDetailActivity;
import com.torberia.schedule.note.NoteHomeActivity;
import com.torberia.schedule.note.NotePublishActivity;

import org.json.JSONArray;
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

import java.util.ArrayList;
import java.util.List;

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
        TextView room = (TextView) courses.getAdapter().getView(0, null, courses).findViewById(R.id.courseRoom_tv);
        assertEquals("教2-105", room.getText().toString());
        courses.performItemClick(null, 1, 1);
        assertEquals("教务处导出的课程不能更改", dialogText(android.R.id.message));

        grid.titleView.performClick();   // week 10 from the week list
        ListView weeks = grid.weekListView;
        weeks.performItemClick(null, 9, 9);
        ShadowLooper.idleMainLooper();
        assertEquals("第10周", grid.titleView.getText().toString());
        assertEquals("概率论与数理统计@教2-105*", cell(grid, 1, 1).getText().toString());

        ShadowToast.reset();
        shadowOf(grid).clickMenuItem(R.id.action_schedule_refresh);
        await(() -> "课表get√".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(grid).clickMenuItem(R.id.action_schedule_addShortCut);
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(ScheduleHomeActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
    }

    @Test
    public void aWrongOfficePasswordSendsTheStudentToLogIn() throws Exception {
        StuInfo student = new StuInfoStore(app).getStuInfo();
        student.setJwcPwd("wrong");
        new StuInfoStore(app).saveStuInfo(student);
        ScheduleHomeActivity grid = Robolectric.buildActivity(ScheduleHomeActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("用户名或密码错误,请重新登录", dialogText(android.R.id.message));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(JwcLoginActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAddedCourseShowsInTheGridAndCanBeEdited() throws Exception {
        ActivityController<ScheduleHomeActivity> controller = Robolectric.buildActivity(ScheduleHomeActivity.class).setup();
        ScheduleHomeActivity grid = controller.get();
        await(() -> cell(grid, 6, 4) != null);
        cell(grid, 6, 4).performClick();   // an empty cell opens the add form
        ScheduleAddCourseActivity add = next(grid, ScheduleAddCourseActivity.class);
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
        form.weekPicker.setValue(6);   // Sunday, slot 5
        form.classPicker.setValue(4);
        form.slotView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveclassBtn).performClick();
        assertEquals("第01-16周", form.weekView.getText().toString());
        assertEquals("周日第5大节", form.slotView.getText().toString());
        form.addButton.performClick();
        await(add::isFinishing);
        assertEquals("", new ScheduleStore(app).getCourseData());   // cleared: the grid fetches again

        controller.pause().resume();
        await(() -> cell(grid, 6, 4) != null && "编译原理@计算机楼101".equals(cell(grid, 6, 4).getText().toString()));

        cell(grid, 6, 4).performClick();   // a custom course opens the edit form, filled in
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.schDetial_listview)).performItemClick(null, 0, 0);
        ScheduleEditCourseActivity edit = next(grid, ScheduleEditCourseActivity.class);
        ScheduleAddCourseFragment editForm = (ScheduleAddCourseFragment) edit.getSupportFragmentManager()
                .findFragmentById(R.id.schedule_add_course_fragment);
        assertEquals("编译原理", editForm.nameEdit.getText().toString());
        editForm.placeEdit.setText("计算机楼102");
        editForm.addButton.performClick();
        await(edit::isFinishing);
        controller.pause().resume();
        await(() -> cell(grid, 6, 4) != null && "编译原理@计算机楼102".equals(cell(grid, 6, 4).getText().toString()));
    }

    @Test
    public void customCoursesOfVersion1AreUploadedWhenTheStudentAgrees() throws Exception {
        StringBuilder week = new StringBuilder("[");   // the 1.x timetable the splash migrates: 书法 on Saturday, slot 5
        for (int day = 0; day < 7; day++) {
            week.append(day == 0 ? "{" : ",{");
            for (int slot = 1; slot <= 5; slot++) {
                boolean course = day == 5 && slot == 5;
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
        if (!"书法@艺术楼".equals(cell(grid, 5, 4).getText().toString())) {   // the fetch may have overtaken the upload
            ShadowToast.reset();
            shadowOf(grid).clickMenuItem(R.id.action_schedule_refresh);
            await(() -> "课表get√".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("书法@艺术楼", cell(grid, 5, 4).getText().toString());
    }

    @Test
    public void dayViewShowsEachDaysCoursesFromTheCachedTimetable() throws Exception {
        ScheduleHomeActivity grid = Robolectric.buildActivity(ScheduleHomeActivity.class).setup().get();
        await(() -> !new ScheduleStore(app).getCourseData().isEmpty());
        shadowOf(grid).clickMenuItem(R.id.action_schedule_dayView);
        ScheduleDayViewActivity days = next(grid, ScheduleDayViewActivity.class);
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) days.getSupportFragmentManager().findFragmentById(R.id.schedule_day_view_fragment).getView();
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(1);   // Tuesday, week 5
        ShadowLooper.idleMainLooper();
        ListView tuesday = ((ListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1)).getListView();
        assertEquals("星期二", pager.getAdapter().getPageTitle(1));
        assertEquals("大学英语@外语楼402", text(tuesday, 0, R.id.cname1));
        assertEquals("线性代数@教2-105", text(tuesday, 1, R.id.cname1));
        assertEquals("", text(tuesday, 2, R.id.cname1));

        shadowOf(days).clickMenuItem(2);   // back to the week
        assertTrue(days.isFinishing());
        assertEquals(ScheduleHomeActivity.class.getName(), shadowOf(days).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The newer grid (TimeTableView) in a host screen, drawn from the cached timetable for the stored week. */
    private TimeTableView newerGrid(Activity host) throws Exception {
        JSONArray days = new JSONObject(new ScheduleStore(app).getCourseData()).getJSONArray("course");
        List<CourseDay> lessons = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            for (int slot = 0; slot < 5; slot++) {
                if (!days.getJSONArray(day).isNull(slot)) {
                    CourseDay lesson = new CourseDay(day, slot);
                    lesson.loadCourses(days.getJSONArray(day).getJSONArray(slot));
                    lessons.add(lesson);
                }
            }
        }
        TimeTableView view = new TimeTableView(host);   // no screen of the app hosts one: the test lays it out itself
        view.showLessons(lessons, new AppPreferences(app).getSchoolWeek());
        return view;
    }

    /** The lesson cell of a day and slot: the day's column holds blocks of empty cells and lesson cells, top down. */
    private static View lessonCell(TimeTableView view, int day, String text) {
        ViewGroup column = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(day + 1);
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) {
                return child;
            }
        }
        throw new AssertionError("no lesson " + text);
    }

    @Test
    public void aPublishedNoteShowsInTheCoursesListAndAVoteCounts() throws Exception {
        ScheduleHomeActivity host = Robolectric.buildActivity(ScheduleHomeActivity.class).setup().get();
        await(() -> !new ScheduleStore(app).getCourseData().isEmpty());
        TimeTableView grid = newerGrid(host);

        lessonCell(grid, 1, "线性代数@教2-105").performClick();   // two courses share the slot: a pager of both
        ScheduleShowDetialActivity both = Robolectric.buildActivity(ScheduleShowDetialActivity.class,   // and a turned screen
                shadowOf(host).getNextStartedActivity()).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) both.findViewById(R.id.schDetial_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("概率论与数理统计", ((TextView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
                .findViewById(R.id.courseName_tv)).getText().toString());

        lessonCell(grid, 0, "数据结构@计算机楼305").performClick();   // one course: its page and notes
        NoteHomeActivity page = next(host, NoteHomeActivity.class);
        RecyclerView notes = (RecyclerView) page.findViewById(R.id.note_recycler_view);
        assertEquals("李强", ((TextView) page.findViewById(R.id.note_course_teacher)).getText().toString());
        await(() -> "没有了呢~".equals(footer(notes)));

        page.findViewById(R.id.note_home_header_my_delete).performClick();   // write my note
        NotePublishActivity publish = next(page, NotePublishActivity.class);
        ((EditText) publish.findViewById(R.id.note_publish_content)).setText("第三章的例题要看");
        publish.findViewById(R.id.note_publish_save).performClick();   // no expiry yet: the choice comes up
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        publish.findViewById(R.id.note_publish_save).performClick();
        await(publish::isFinishing);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("第三章的例题要看", ((TextView) page.findViewById(R.id.note_home_header_my_content)).getText().toString());

        shadowOf(page).clickMenuItem(R.id.action_note_refresh);
        await(() -> notes.getAdapter().getItemCount() == 3);
        notes.measure(0, 0);
        notes.layout(0, 0, 1000, 3000);
        notes.findViewHolderForAdapterPosition(1).itemView.performClick();   // my note in the list: like it
        NoteDetailActivity detail = next(page, NoteDetailActivity.class);
        assertEquals("晓明", ((TextView) detail.findViewById(R.id.note_detail_username)).getText().toString());
        detail.findViewById(R.id.note_detail_like_container).performClick();
        await(() -> "1".equals(((TextView) detail.findViewById(R.id.note_detail_like_num)).getText().toString()));

        NoteHomeActivity again = Robolectric.buildActivity(NoteHomeActivity.class, page.getIntent()).setup().get();
        RecyclerView listed = (RecyclerView) again.findViewById(R.id.note_recycler_view);
        await(() -> listed.getAdapter().getItemCount() == 3 && listed.findViewHolderForAdapterPosition(1) != null);
        assertEquals("1", ((TextView) listed.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.note_item_like_num)).getText().toString());
    }

    private static String footer(RecyclerView notes) {
        RecyclerView.ViewHolder holder = notes.findViewHolderForAdapterPosition(notes.getAdapter().getItemCount() - 1);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.note_footer_status)).getText().toString();
    }

    @Test
    public void theNewerGridAddsACustomCourseAfterAClashWarningAndItsPageDeletesIt() throws Exception {
        ScheduleHomeActivity host = Robolectric.buildActivity(ScheduleHomeActivity.class).setup().get();
        await(() -> !new ScheduleStore(app).getCourseData().isEmpty());
        View fridayFirstEmpty = ((ViewGroup) ((ViewGroup) ((ViewGroup) newerGrid(host).getChildAt(0)).getChildAt(5)).getChildAt(0)).getChildAt(0);
        fridayFirstEmpty.performClick();   // an empty cell opens the editor to add a course
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<ScheduleEditCourseActivity> controller = Robolectric.buildActivity(ScheduleEditCourseActivity.class, intent).setup();
        ScheduleEditCourseFragment form = (ScheduleEditCourseFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        form.cnameTv.setText("人工智能导论");
        form.cweekTv.performClick();   // weeks 1 to 16
        form.weekGrid.performItemClick(null, 0, 0);
        form.weekGrid.performItemClick(null, 15, 15);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveweekBtn).performClick();
        form.cslotTv.performClick();   // Monday, slot 1: 高等数学A is there in those weeks
        ShadowDialog.getLatestDialog().findViewById(R.id.saveclassBtn).performClick();
        form.addCourseBut.performClick();
        assertEquals("检测到同时间段有课，是否继续？", dialogText(android.R.id.message));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        form.cslotTv.performClick();   // Thursday, slot 2 is free
        form.weekPick.setValue(3);
        form.classPick.setValue(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveclassBtn).performClick();
        form.addCourseBut.performClick();
        await(() -> controller.get().isFinishing());
        controller.pause();
        await(() -> new ScheduleStore(app).getCourseData().contains("人工智能导论"));

        lessonCell(newerGrid(host), 3, "人工智能导论@").performClick();   // its page offers delete
        NoteHomeActivity page = next(host, NoteHomeActivity.class);
        page.findViewById(R.id.note_course_delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(page::isFinishing);
        assertEquals("删除课程成功", ShadowToast.getTextOfLatestToast());
        assertTrue(!new ScheduleStore(app).getCourseData().contains("人工智能导论"));
    }

    @Test
    public void faqUpdatesTheOfficeDataAndReportsAWrongPassword() throws Exception {
        SilentlyUpdateService service = Robolectric.buildService(SilentlyUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SilentlyUpdateService.class),
                service.onBind(new Intent()));
        ScheduleFAQActivity faq = Robolectric.buildActivity(ScheduleFAQActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView result = (TextView) faq.findViewById(R.id.textView_lastUpdateResult);
        faq.findViewById(R.id.button_manualUpdateData).performClick();
        await(() -> "更新成功".equals(result.getText().toString()));
        assertTrue(new JwcDataHelper(app).getClassTableData().contains("高等数学A"));

        StuInfo student = new StuInfoStore(app).getStuInfo();
        student.setJwcPwd("wrong");
        new StuInfoStore(app).saveStuInfo(student);
        faq.findViewById(R.id.button_manualUpdateData).performClick();
        await(() -> "教务处密码错误".equals(result.getText().toString()));
        assertEquals("教务处密码错误,请在设置中重新绑定", ShadowToast.getTextOfLatestToast());
    }
}
