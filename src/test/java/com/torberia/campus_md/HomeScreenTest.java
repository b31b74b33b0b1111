package com.torberia.campus_md;

import static com.torberia.Await.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.torberia.bus.main.R;
import com.torberia.campus_md.avatar.ImageInfo;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.AvatarUtils;
import com.torberia.campus_md.utils.BroadCastView;
import com.torberia.campus_md.utils.BusCard;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.extraapps.aboutus.AboutActivity1;
import com.torberia.grades.GradesHomeActivity;
import com.torberia.library.LibraryHomeActivity;
import com.torberia.library.utils.LibraryCache;
import com.torberia.power.PowerHomeActivity;
import com.torberia.reading.ReadingHomeActivity;
import com.torberia.schedule.ScheduleHomeActivity;
import com.torberia.extraapps.emptyroom.Jwc_Zixishi_Activty;
import com.torberia.extraapps.examCountDown.ExamCountDownActivity;
import com.torberia.extraapps.feedback.TorberiaFeedBackActivity;
import com.torberia.extraapps.settings.SettingsActivity;
import com.torberia.extraapps.teacherclass.JwcTeacherActivity;
import com.torberia.main.SchoolCallendarActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.power.PowerCache;
import com.torberia.reading.imageloader.ReadingPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/** The home screen (BusSquare) of a logged-in student against the stand-in backend (stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        StuInfo student = new StuInfo(new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"217801\",\"name\":\"张晓明\","
                + "\"nickName\":\"晓明\",\"academy\":\"计算机科学与技术学院\"}"), StuInfo.MODE_WEB);
        student.setLibPwd("lib1111");
        new StuInfoStore(app).saveStuInfo(student);
        new SettingsPrefs(app).setLoggedIn(true);
        prefs = new AppPreferences(app);
        prefs.setLearned(true);
        prefs.setCardsOrder("0546");
    }


    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String order(DragLinearLayout cards) {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < cards.getChildCount(); i++) {
            order.append(((BusCard) cards.getChildAt(i)).cardType);
        }
        return order.toString();
    }

    @Test
    public void homeShowsTheCardsInTheStoredOrderFilledFromTheStandIn() throws Exception {
        new PowerCache(app).setMeter("1001*East*E1-201");   // meter id * area * dorm
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        HomeFragment cards = home.placeholderFragment;
        assertEquals("0546", order(cards.cardsLayout));
        cards.onActivityResult(1, 3, null);   // the settings changed the grades, a card this order lacks: no crash

        new HomeRefreshListener(cards).onRefresh();
        await(() -> text(home, R.id.card_library_notice).equals("6天后过期：")
                && text(home, R.id.card_power_left).equals("剩余电量 45.6 度")
                && text(home, R.id.weather_temp_tv).equals("12℃")
                && !new ReadingPrefs(app).getNoticeList().isEmpty());
        assertEquals("《算法导论》", text(home, R.id.card_library_book));
        assertEquals("今日用电 3.2 度", text(home, R.id.card_power_day_consume));
        assertEquals("E1-201", text(home, R.id.card_power_dorm));
        assertTrue(text(home, R.id.welcomeText).endsWith(" , 晓明 !"));

        // the reading card shows the next page of its lists on each refresh: now the notices, items 1 to 4
        new HomeRefreshListener(cards).onRefresh();
        assertEquals("关于2026年冬季学期期末考试安排的通知", text(home, R.id.reading_title_1));
        assertEquals("关于做好冬季校园安全工作的通知", text(home, R.id.reading_title_4));
    }

    @Test
    public void theLibraryCardDropsCachedLoansOnceTheServerListsNone() throws Exception {
        StuInfo student = new StuInfo(new JSONObject("{\"sno\":\"0121010870404\",\"cardno\":\"217804\",\"name\":\"赵明远\"}"),
                StuInfo.MODE_WEB);   // he has returned all his books
        student.setLibPwd("lib4444");
        new StuInfoStore(app).saveStuInfo(student);
        new LibraryCache(app).setLoaning("[{\"author\":\"Thomas H. Cormen\",\"callno\":\"TP301.6/C81\",\"loandate\":\"2026-11-25\","
                + "\"returndate\":\"2026-12-25\",\"curlocal\":\"马区中文书库\",\"title\":\"算法导论\",\"loancount\":\"0\",\"barcode\":\"B0012345\"}]");
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        assertEquals("共借入1本书", text(home, R.id.card_library_loan));
        new HomeRefreshListener(home.placeholderFragment).onRefresh();
        await(() -> text(home, R.id.card_library_loan).equals("当前并没有在图书馆借书"));
    }

    @Test
    public void reorderSavesAndHomeShowsTheNewOrder() throws Exception {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.main_menu_reorder);
        ShadowLooper.idleMainLooper();
        ReorderFragment reorder = (ReorderFragment) home.getFragmentManager().findFragmentByTag("reorderFragment");
        DragLinearLayout tiles = (DragLinearLayout) reorder.getView().findViewById(R.id.home_cards_reorder_list);
        assertEquals("0546", order(tiles));

        // drag the last tile (reading) to the top: it stops below the fixed welcome tile
        View last = tiles.getChildAt(3);
        float x = last.getLeft() + 10;
        float y = last.getTop() + last.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float to = y; to > 0; to -= 20) {
            tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, to, 0));
            ShadowLooper.idleMainLooper();
        }
        tiles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 0, 0));
        assertEquals("0654", order(tiles));

        shadowOf(home).clickMenuItem(R.id.action_home_order_done);
        ShadowLooper.idleMainLooper();
        assertEquals("0654", new String(new AppPreferences(app).getCardsOrder()));
        assertEquals("0654", order(home.placeholderFragment.cardsLayout));
        assertTrue(home.placeholderFragment.isAdded());
    }

    @Test
    public void reorderOfFewerThanFourCardsIsDone() {
        prefs.setCardsOrder("051");   // the card settings removed some cards
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.main_menu_reorder);
        ShadowLooper.idleMainLooper();
        shadowOf(home).clickMenuItem(R.id.action_home_order_done);
        ShadowLooper.idleMainLooper();
        assertEquals("051", order(home.placeholderFragment.cardsLayout));
    }

    @Test
    public void eachDrawerItemAndCardStartsItsActivity() {
        prefs.setCardsOrder("016435");
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        Class<?>[] screens = {WelcomeMessageActivity.class, ScheduleHomeActivity.class, ReadingHomeActivity.class,
                LibraryHomeActivity.class, GradesHomeActivity.class, PowerHomeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            home.placeholderFragment.cardsLayout.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        Class<?>[] targets = {SchoolCallendarActivity.class, ExamCountDownActivity.class, Jwc_Zixishi_Activty.class,
                JwcTeacherActivity.class, TorberiaFeedBackActivity.class, SettingsActivity.class, AboutActivity1.class};
        ListView top = (ListView) home.findViewById(R.id.navigation_drawer_list);
        ListView bottom = (ListView) home.findViewById(R.id.navigation_drawer_list1);
        for (int item = 1; item <= targets.length; item++) {
            ListView list = item < 5 ? top : bottom;
            int row = item < 5 ? item : item - 5;
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            assertEquals(targets[item - 1].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.token_stamp_image).performClick();
        assertEquals(com.torberia.tokenrobot.RobotHomeActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUploadedAvatarComesBackFromTheStandIn() throws Exception {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) home.getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        File cropped = new File(AvatarUtils.getAvatarPath(home));
        FileOutputStream out = new FileOutputStream(cropped);
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        drawer.onActivityResult(2, Activity.RESULT_OK, null);   // the crop is done
        await(() -> "图像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(cropped.delete());
        assertTrue(new File(AvatarUtils.getThumbnailPath(home)).delete());
        ImageInfo fetched = AvatarUtils.fetchAvatarFromServer(home);
        assertEquals("网络压缩头像get", fetched.getName());
        assertEquals(100, fetched.getImage().getWidth());
    }

    @Test
    public void theBannerHidesOutsideItsDateWindow() throws Exception {
        BusSquare first = Robolectric.buildActivity(BusSquare.class).setup().get();
        assertEquals("关于首次使用掌上理工大的声明", text(first, R.id.broadcast_txt));
        await(() -> !prefs.getBroadcast().isEmpty());   // fetched from the stand-in for the next start

        BusSquare inside = Robolectric.buildActivity(BusSquare.class).setup().get();
        assertEquals(View.VISIBLE, inside.findViewById(R.id.bus_broadcast).getVisibility());
        assertEquals("掌上理工大使用说明", text(inside, R.id.broadcast_txt));

        BroadCastView banner = (BroadCastView) inside.findViewById(R.id.bus_broadcast);
        JSONObject broadcast = new JSONObject(prefs.getBroadcast());
        banner.setDataFromCache(cached(broadcast.put("enddate", "2018-03-31")), inside);
        assertEquals(View.GONE, banner.getVisibility());
        banner.setDataFromCache(cached(broadcast.put("begindate", "2098-01-01").put("enddate", "2099-12-31")), inside);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** The preferences with this broadcast cached (the real ones may be rewritten meanwhile by the banner's refresh thread). */
    private AppPreferences cached(final JSONObject broadcast) {
        return new AppPreferences(app) {
            @Override
            public String getBroadcast() {
                return broadcast.toString();
            }
        };
    }
}
