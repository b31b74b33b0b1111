package com.torberia.jwc;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.next;
import static com.torberia.grades.GradesTest.dialogMessage;
import static com.torberia.grades.GradesTest.draw;
import static com.torberia.grades.GradesTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.assistant.MyPreference;
import com.torberia.bus.main.R;
import com.torberia.grades.util.ScoreCache;
import com.torberia.main.BusSquare;
import com.torberia.mainlogin.JwcLoginActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.GradesApi;
import standin.OldAppApi;
import standin.StandInServer;

/**
 * The old academic-office screens (the hub of the old home, main.BusSquare) for a student of 2010 against the
 * stand-in's office site and helper pages. The old home keeps the server's settings in MyPreference's static message.
 */
@RunWith(RobolectricTestRunner.class)
public class OldOfficeTest {
    private BusSquare oldHome;
    private Jwc_Index_Activity hub;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        ReflectionHelpers.setStaticField(MyPreference.class, "preference", null);
        Jwc_Chengji_Activity.PassIsRight = false;
        MyPreference prefs = MyPreference.getInstance(RuntimeEnvironment.getApplication());
        oldHome = Robolectric.buildActivity(BusSquare.class).setup().get();
        await(() -> prefs.getSplashMessageVersion() > 0);   // the old home has fetched and kept the server's config
        hub = openHub();
    }

    /** The office hub, from the old home's button. */
    private Jwc_Index_Activity openHub() {
        oldHome.findViewById(R.id.jwc_btn).performClick();
        return next(oldHome, Jwc_Index_Activity.class);
    }

    /** Logs in through the login screen the hub's menu opens. */
    private void logIn() throws Exception {
        shadowOf(hub).clickMenuItem(R.id.menu_login);
        JwcLoginActivity login = next(hub, JwcLoginActivity.class);
        login.findViewById(R.id.login_text).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sno_input_edittxt)).setText("0121010870404");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pwd_input_edittxt)).setText("old2010");
        ShadowDialog.getLatestDialog().findViewById(R.id.login_btn).performClick();
        await(() -> !MyPreference.getInstance(hub).getJwcStudentName().isEmpty());
    }

    private static String row(Fragment page, int row, int id) {
        ListView list = page instanceof ListFragment ? ((ListFragment) page).getListView() : (ListView) page.getView().findViewById(R.id.cjlv);
        return (String) ((Map<?, ?>) list.getAdapter().getItem(row)).get(id == R.id.cname1 ? "cname1" : "Course");
    }

    /** The page the user swipes to. */
    private static Fragment page(Activity activity, int pager, int index) {
        ViewPager view = (ViewPager) activity.findViewById(pager);
        view.setCurrentItem(index, false);
        ShadowLooper.idleMainLooper();
        return (Fragment) view.getAdapter().instantiateItem(view, index);
    }

    @Test
    public void theOldGradesShowTheOldTermsFromTheOfficeSite() throws Exception {
        assertEquals("请先点击右上角的人物按钮登录哦亲", ShadowToast.getTextOfLatestToast());
        logIn();
        hub.findViewById(R.id.chengji).performClick();
        Jwc_Chengji_Activity grades = next(hub, Jwc_Chengji_Activity.class);
        ViewPager pager = (ViewPager) grades.findViewById(R.id.viewPager);
        await(() -> pager.getAdapter() != null);
        assertEquals("2013-2014-2", pager.getAdapter().getPageTitle(0));
        assertEquals("2010-2011-1", pager.getAdapter().getPageTitle(7));
        Fragment first = page(grades, R.id.viewPager, 0);
        assertEquals("毕业设计", row(first, 0, 0));
        assertEquals("3.700", ((TextView) first.getView().findViewById(R.id.xqjd)).getText().toString());
        assertTrue(GradesApi.VISITS.contains("score:" + MyPreference.getInstance(hub).getJwcLoginName()));
        assertEquals("是否设置手势查看密码？", dialogMessage());

        Jwc_Index_Activity back = openHub();
        shadowOf(back).clickMenuItem(R.id.menu_login);
        assertEquals("你已登录，是否清除所有数据并切换账号？", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", MyPreference.getInstance(hub).getJwcScoreData());
        assertEquals("", MyPreference.getInstance(hub).getJwcStudentName());
        assertEquals(JwcLoginActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startingTheOldHomeReportsAVisit() throws Exception {
        int before = OldAppApi.VISITS.values().stream().mapToInt(Integer::intValue).sum();
        Robolectric.buildActivity(BusSquare.class).setup();
        await(() -> OldAppApi.VISITS.values().stream().mapToInt(Integer::intValue).sum() > before);
    }

    @Test
    public void aGestureKeyLocksTheOldGrades() {
        new ScoreCache(hub).setLockKey("0125");
        hub.findViewById(R.id.chengji).performClick();
        Jwc_Chengji_Activity grades = next(hub, Jwc_Chengji_Activity.class);
        LockActivity lock = next(grades, LockActivity.class);
        draw(lock, 0, 1, 2);
        assertEquals("密码错误！！", ShadowToast.getTextOfLatestToast());
        draw(lock, 0, 1, 2, 5);
        assertTrue(Jwc_Chengji_Activity.PassIsRight);
        assertEquals(Jwc_Chengji_Activity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldTimetableComesFromTheHelperServerAndALongPressEditsIt() throws Exception {
        logIn();
        hub.findViewById(R.id.kebiao).performClick();
        Jwc_Kebiao_Activity timetable = next(hub, Jwc_Kebiao_Activity.class);
        await(() -> ((ViewPager) timetable.findViewById(R.id.kb_vpager)).getAdapter() != null);
        ListFragment monday = (ListFragment) page(timetable, R.id.kb_vpager, 0);
        assertEquals("编译原理", row(monday, 1, R.id.cname1));

        monday.getListView().getChildAt(1).performLongClick();
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit1);
        assertEquals("编译原理", name.getText().toString());
        name.setText("编译原理实验");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyPreference.getInstance(hub).getJwcCourseData().contains("编译原理实验"));

        // Saturday and Sunday are both empty: an edit on Sunday lands on Sunday
        ListFragment sunday = (ListFragment) page(timetable, R.id.kb_vpager, 6);
        sunday.getListView().getChildAt(0).performLongClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit1)).setText("周日补课");
        press(DialogInterface.BUTTON_POSITIVE);
        JSONArray week = new JSONArray(MyPreference.getInstance(hub).getJwcCourseData());
        assertEquals("周日补课", week.getJSONObject(6).getJSONObject("c1").getString("cname1"));
        assertEquals("", week.getJSONObject(5).getJSONObject("c1").optString("cname1"));
    }

    @Test
    public void classAndRoomTimetablesAreLookedUp() throws Exception {
        logIn();
        hub.findViewById(R.id.bjkb).performClick();
        Jwc_ClassCourse_Activity byClass = next(hub, Jwc_ClassCourse_Activity.class);
        byClass.findViewById(R.id.search_bjkb).performClick();
        assertEquals("你想查哪个班级呢", ShadowToast.getTextOfLatestToast());
        ((EditText) byClass.findViewById(R.id.bjkb_edit)).setText("软件1501");
        byClass.findViewById(R.id.search_bjkb).performClick();
        await(() -> ((ViewPager) byClass.findViewById(R.id.bjkb_vPager)).getAdapter() != null);
        assertEquals("数据结构", row(page(byClass, R.id.bjkb_vPager, 0), 0, R.id.cname1));

        hub.findViewById(R.id.zixishi).performClick();
        Jwc_Zixishi_Activty rooms = next(hub, Jwc_Zixishi_Activty.class);
        rooms.findViewById(R.id.search_zxs).performClick();
        await(() -> ((ViewPager) rooms.findViewById(R.id.zixishi_vPager)).getAdapter() != null);
        assertEquals("线性代数", row(page(rooms, R.id.zixishi_vPager, 1), 1, R.id.cname1));
        assertFalse(GradesApi.VISITS.isEmpty());
    }
}
