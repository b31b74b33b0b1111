package team.itoken.schedule;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.jwcdata.core.JwcDataHelper;
import com.torberia.jwcdata.service.SilentlyUpdateService;
import com.torberia.mainlogin.AccountBindingActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.schedule.ScheduleTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The v3 schedule (ScheduleMainActivity) against the stand-in's timetable. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMainTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        new ScheduleTest().setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The schedule as the account-binding screen opens it (with the office data of JwcDataHelper) when left. */
    public static ScheduleMainActivity open() {
        AccountBindingActivity binding = Robolectric.buildActivity(AccountBindingActivity.class,
                new Intent().putExtra("from", "ScheduleMainActivity")).setup().get();
        binding.findViewById(R.id.skip_text).performClick();
        ScheduleMainActivity schedule = next(binding, ScheduleMainActivity.class);
        schedule.onWindowFocusChanged(true);
        return schedule;
    }

    private static String box(ScheduleMainActivity schedule, int boxId) {
        return ((TextView) schedule.findViewById(boxId).findViewById(R.id.box_course_name)).getText().toString();
    }

    private static void button(int which) {
        ShadowLooper.idleMainLooper();   // the dialog has shown, as before a user's tap
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theScheduleShowsTheStudentsCoursesAddsOneAndDeletesIt() throws Exception {
        ScheduleMainActivity schedule = open();
        await(() -> box(schedule, R.id.bv_11).equals("高等数学A"));
        assertTrue(new CourseStorage(app).getScheduleData().contains("start_date"));
        assertTrue(new JwcDataHelper(app).getClassTableData().contains("高等数学A"));   // handed on by broadcast

        schedule.findViewById(R.id.token_schedule_toolbar_title).performClick();   // week 1 from the week menu
        ((ListView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0)).performItemClick(null, 1, 1);
        assertEquals("第1周", ((TextView) schedule.findViewById(R.id.token_schedule_toolbar_title)).getText().toString());
        assertEquals("线性代数", box(schedule, R.id.bv_22));

        schedule.findViewById(R.id.bv_22).performClick();   // two courses: the chooser lists both
        ListView chooser = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_bottom_sheet_items);
        assertEquals(2, chooser.getAdapter().getCount());
        chooser.performItemClick(null, 1, 1);
        assertEquals("概率论与数理统计", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        button(DialogInterface.BUTTON_NEGATIVE);   // delete: an office course is refused
        assertEquals("教务处导出的课程不能更改", ShadowToast.getTextOfLatestToast());

        schedule.findViewById(R.id.bv_63).performClick();   // an empty box: tap again to add
        schedule.findViewById(R.id.bv_63).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        button(DialogInterface.BUTTON_POSITIVE);   // no name yet: refused, and the form stays open
        assertTrue(add.isShowing());
        ((EditText) add.findViewById(R.id.et_add_course_name)).setText("篮球");
        ((NumberPicker) add.findViewById(R.id.np_add_course_week_end)).setValue(25);
        button(DialogInterface.BUTTON_POSITIVE);
        await(() -> box(schedule, R.id.bv_63).equals("篮球"));

        schedule.findViewById(R.id.bv_63).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);   // delete the added course
        await(() -> box(schedule, R.id.bv_63).isEmpty());
    }

    @Test
    public void aForcedCrawlRunsTheOfficeDataUpdateAndReloads() throws Exception {
        ScheduleMainActivity schedule = open();
        await(() -> box(schedule, R.id.bv_11).equals("高等数学A"));
        new JwcDataHelper(app).clearData();
        schedule.findViewById(R.id.iv_refresh).performLongClick();
        ShadowLooper.idleMainLooper();   // the application's receiver starts the update service
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(SilentlyUpdateService.class.getName(), update.getComponent().getClassName());
        ShadowToast.reset();
        Robolectric.buildService(SilentlyUpdateService.class, update).create().startCommand(0, 1);
        await(() -> "课表已更新".equals(ShadowToast.getTextOfLatestToast()));   // reloaded when the update finished
        assertEquals("更新成功", new JwcDataHelper(app).getLastUpdateResult());
    }

    @Test
    public void withoutAnAccountTheScheduleLeadsToAccountBinding() {
        StuInfo student = new StuInfoStore(app).getStuInfo();
        student.setJwcPwd("");   // logged in by card, no office account bound
        new StuInfoStore(app).saveStuInfo(student);
        ScheduleMainActivity schedule = open();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_sheet_positive).performClick();
        assertEquals(AccountBindingActivity.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        assertTrue(schedule.isFinishing());
    }

    @Test
    public void helpShowsItsMarkdownText() {
        Intent help = new Intent(app, ScheduleHelpActivity.class).putExtra("PLUGIN_CLASS_TABLE_SNO", "0121510870101");
        ScheduleHelpActivity screen = Robolectric.buildActivity(ScheduleHelpActivity.class, help).setup().get();
        assertEquals("课表-疑问与反馈\n您在使用过程中遇到了什么问题?",
                ((TextView) screen.findViewById(R.id.rich_tv_help_msg)).getText().toString().trim());
    }
}
