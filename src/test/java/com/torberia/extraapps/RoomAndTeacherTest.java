package com.torberia.extraapps;

import com.torberia.Fixtures;

import static com.torberia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.extraapps.emptyroom.Jwc_Zixishi_Activty;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.mainlogin.DownSplashIntentService;
import com.torberia.mainlogin.SplashActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONObject;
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
import standin.StandInServer;

/** The drawer's classroom and teacher timetables against the stand-in (data/office_timetable.tsv). */
@RunWith(RobolectricTestRunner.class)
public class RoomAndTeacherTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        StuInfo student = new StuInfo(new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"217801\",\"name\":\"张晓明\"}"),
                StuInfo.MODE_WEB);
        student.setJwcPwd("jwc123456");
        new StuInfoStore(app).saveStuInfo(student);
        new SettingsPrefs(app).setLoggedIn(true);
        AppPreferences prefs = new AppPreferences(app);
        prefs.setLearned(true);
        prefs.setBachelor(true);
        prefs.setCardsOrder("0");
    }

    /** The screen behind a row of the drawer's first list. */
    private static String course(Activity activity, int pager, int day, int slot) {
        ViewPager view = (ViewPager) activity.findViewById(pager);
        view.setCurrentItem(day, false);
        ShadowLooper.idleMainLooper();
        ListFragment page = (ListFragment) view.getAdapter().instantiateItem(view, day);
        return (String) ((Map<?, ?>) page.getListAdapter().getItem(slot)).get("cname1");
    }

    @Test
    public void aRoomShowsItsWeekAndTheVisitIsReported() throws Exception {
        Activity rooms = Fixtures.fromDrawer(R.id.navigation_drawer_list, 3, Jwc_Zixishi_Activty.class);
        ((Spinner) rooms.findViewById(R.id.zxs_jxl)).setSelection(1);   // 新2
        ShadowLooper.idleMainLooper();
        ((Spinner) rooms.findViewById(R.id.zxs_js)).setSelection(4);    // 新2-201
        ShadowLooper.idleMainLooper();
        rooms.findViewById(R.id.search_zxs).performClick();
        await(() -> ((ViewPager) rooms.findViewById(R.id.zixishi_vPager)).getAdapter() != null);
        assertEquals("大学英语(四)", course(rooms, R.id.zixishi_vPager, 1, 0));
        assertEquals("工程制图", course(rooms, R.id.zixishi_vPager, 3, 3));
        assertTrue(GradesApi.VISITS.contains("zixishi:0121510870101"));
    }

    @Test
    public void aTeacherIsChosenByAcademyAndShowsTheTimetable() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).create();   // the start fetches the server's config (its term)
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ReflectionHelpers.callInstanceMethod(Robolectric.buildService(DownSplashIntentService.class, download).create().get(),
                "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, download));
        Activity teacher = Fixtures.fromDrawer(R.id.navigation_drawer_list, 4, JwcTeacherActivity.class);
        EditText name = (EditText) teacher.findViewById(R.id.teacher_edit);
        teacher.findViewById(R.id.searchteacher).performClick();
        assertEquals("你想看哪个老师呢", ShadowToast.getTextOfLatestToast());

        name.setText("钱七");
        teacher.findViewById(R.id.searchteacher).performClick();
        await(() -> "本学期搜不到这个老师的课呢，换个老师试试吧".equals(ShadowToast.getTextOfLatestToast()));

        name.setText("王建华");
        teacher.findViewById(R.id.searchteacher).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView academies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("交通学院", academies.getAdapter().getItem(1));
        shadowOf(academies).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals("计算机科学与技术学院", ((TextView) teacher.findViewById(R.id.jwc_t_3)).getText().toString());
        assertEquals("数据结构", course(teacher, R.id.teacher_vPager, 0, 0));
    }
}
