package com.torberia.grades;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.extraapps.settings.SecuritySetting;
import com.torberia.extraapps.settings.SettingsActivity;
import com.torberia.grades.lock.AuthenticationManager;
import com.torberia.grades.lock.FingerAuthActivity;
import com.torberia.grades.lock.ForgetPassword;
import com.torberia.grades.lock.JwcLockPatternView;
import com.torberia.grades.lock.LockActivity;
import com.torberia.grades.lock.LockSetupActivity;
import com.torberia.grades.statistics.GradesStatisticsActivity;
import com.torberia.grades.util.ScoreCache;
import com.torberia.mainlogin.JwcLoginActivity;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** Grades, the gesture lock and the credit statistics of a logged-in student against the stand-in (data/grades.tsv). */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        login("0121510870101", "jwc123456");
        new SettingsPrefs(app).setLoggedIn(true);
        new AppPreferences(app).setLearned(true);
        new AppPreferences(app).setCardsOrder("03");
        ScoreFrag.lockChecked = false;
    }

    private void login(String sno, String pwd) throws Exception {
        StuInfo student = new StuInfo(new JSONObject("{\"sno\":\"" + sno + "\",\"cardno\":\"217801\",\"name\":\"张晓明\"}"), StuInfo.MODE_WEB);
        student.setJwcPwd(pwd);
        new StuInfoStore(app).saveStuInfo(student);
    }


    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Draws a pattern of cells 0..8 on the view with the finger, as the user would. */
    public static void draw(Activity activity, int... cells) {
        JwcLockPatternView view = (JwcLockPatternView) activity.findViewById(R.id.lock_pattern);
        float size = Math.min(view.getWidth() - view.getPaddingLeft() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = view.getPaddingLeft() + size * (cells[i] % 3 + 0.5f);
            float y = view.getPaddingTop() + size * (cells[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private ScoreFrag scores(GradesHomeActivity grades) {
        return (ScoreFrag) grades.getSupportFragmentManager().findFragmentById(R.id.grades_fragment);
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button of the dialog that shows last; its handler runs on the main looper. */
    public static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theGradesCardShowsEachTermWithItsGpaAndRefreshesTheCard() throws Exception {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        TextView cardTitle = (TextView) home.findViewById(R.id.gpaTextTitle);
        assertEquals("点我获取最新成绩", cardTitle.getText().toString());
        home.placeholderFragment.cardsLayout.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        GradesHomeActivity grades = open(GradesHomeActivity.class, started.intent);

        ScoreFrag frag = scores(grades);
        ViewPager pager = (ViewPager) frag.getView().findViewById(R.id.viewPager);
        await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(Arrays.asList(1.886, 3.636, 3.823), frag.gpaList);   // newest term first
        ShadowLooper.idleMainLooper();
        android.view.View term = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        ListView courses = (ListView) term.findViewById(R.id.cjlv);
        assertEquals(2, courses.getAdapter().getCount());
        assertEquals("数据库原理", ((java.util.Map<?, ?>) courses.getAdapter().getItem(1)).get("Course"));
        long t = SystemClock.uptimeMillis();   // a swipe up from the bottom shows the term's GPA
        courses.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 440, 0));
        courses.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        courses.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100, 0));
        assertEquals("1.886", ((TextView) term.findViewById(R.id.xqjd)).getText().toString());
        assertEquals("是否设置手势查看密码？", dialogMessage());
        // rebuilt by the system (a turned screen), a term page still lists its courses
        ViewPager again = (ViewPager) scores(Robolectric.buildActivity(GradesHomeActivity.class, started.intent)
                .setup().recreate().get()).getView().findViewById(R.id.viewPager);
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ListView) ((android.support.v4.app.Fragment) again.getAdapter().instantiateItem(again, 0))
                .getView().findViewById(R.id.cjlv)).getAdapter().getCount());

        shadowOf(grades).clickMenuItem(android.R.id.home);
        assertTrue(grades.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(grades).getResultCode(), null);
        assertEquals("本学年GPA", cardTitle.getText().toString());
        assertEquals("1.886/5", ((TextView) home.findViewById(R.id.gpaScore)).getText().toString());
    }

    @Test
    public void aWrongOfficePasswordOffersToLogInAgain() throws Exception {
        login("0121510870101", "wrong");
        GradesHomeActivity grades = open(GradesHomeActivity.class, new Intent());
        await(() -> "用户名或密码错误".equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(JwcLoginActivity.class.getName(), shadowOf(grades).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SettingsPrefs(app).isLoggedIn());
        assertEquals("", new ScoreCache(app).getScoreData());
    }

    @Test
    public void aGestureSetUpLocksTheGradesAndOnlyThatPatternOpensThem() throws Exception {
        GradesHomeActivity grades = open(GradesHomeActivity.class, new Intent());
        await(() -> "是否设置手势查看密码？".equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        Activity setup = next(grades, LockSetupActivity.class);
        draw(setup, 0, 1, 2, 5);
        draw(setup, 0, 1, 2, 5);
        assertTrue(setup.isFinishing());
        assertEquals("0125", new ScoreCache(app).getLockKey());

        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        home.placeholderFragment.cardsLayout.getChildAt(1).performClick();
        LockActivity lock = next(home, LockActivity.class);
        draw(lock, 0, 3, 6, 7);
        assertEquals("密码错误！！", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        GradesHomeActivity unlocked = next(lock, GradesHomeActivity.class);
        assertNull(shadowOf(unlocked).getNextStartedActivity());   // no second lock screen

        // the menu's clear asks for the pattern first
        shadowOf(unlocked).clickMenuItem(R.id.action_grades_clear_gesture);
        ShadowActivity.IntentForResult clear = shadowOf(unlocked).getNextStartedActivityForResult();
        LockActivity confirm = open(LockActivity.class, clear.intent);
        draw(confirm, 0, 1, 2, 5);
        shadowOf(unlocked).receiveResult(clear.intent, shadowOf(confirm).getResultCode(), null);
        assertEquals("", new ScoreCache(app).getLockKey());
    }

    @Test
    public void forgettingTheGestureNeedsTheOfficePassword() throws Exception {
        new ScoreCache(app).setLockKey("0125");
        LockActivity lock = open(LockActivity.class, new Intent().putExtra("fromBusSquare", true));
        lock.findViewById(R.id.forget).performClick();
        ForgetPassword forget = next(lock, ForgetPassword.class);
        ((EditText) forget.findViewById(R.id.forget_sno)).setText("0121510870101");
        ((EditText) forget.findViewById(R.id.forget_password)).setText("guess");
        forget.findViewById(R.id.forget_confirm).performClick();
        assertEquals("密码错误", dialogMessage());
        assertEquals("0125", new ScoreCache(app).getLockKey());

        ((EditText) forget.findViewById(R.id.forget_password)).setText("jwc123456");
        forget.findViewById(R.id.forget_confirm).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", new ScoreCache(app).getLockKey());
        assertEquals(GradesHomeActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFingerprintIsSwitchedOnAndTheGradesPageLockOffOnlyThroughIt() throws Exception {
        new ScoreCache(app).setLockKey("0125");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_security).performClick();
        ActivityController<SecuritySetting> security = Robolectric.buildActivity(SecuritySetting.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        assertTrue(((SwitchCompat) security.get().findViewById(R.id.sb_settings_security_gesture_show)).isChecked());
        SwitchCompat finger = (SwitchCompat) security.get().findViewById(R.id.sb_settings_security_finger_show);
        assertTrue(finger.isClickable());
        finger.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        FingerAuthActivity enable = next(security.get(), FingerAuthActivity.class);
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(enable.isFinishing());
        assertTrue(AuthenticationManager.isFingerEnabled(app));

        SwitchCompat grades = (SwitchCompat) security.get().findViewById(R.id.sb_settings_security_grade_model_show);
        assertFalse(grades.isChecked());
        grades.performClick();   // on: kept for the grades page
        security.pause().resume();
        assertTrue(grades.isChecked());
        grades.performClick();   // off: the fingerprint is asked first
        FingerAuthActivity verify = next(security.get(), FingerAuthActivity.class);
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        assertTrue(verify.isFinishing());
        security.pause().resume();
        assertFalse(grades.isChecked());
    }

    @Test
    public void theStatisticsShowTheRanksAndOneBarPerCourseType() throws Exception {
        GradesStatisticsActivity stats = open(GradesStatisticsActivity.class, new Intent());
        LinearLayout bars = (LinearLayout) stats.findViewById(R.id.grades_credits_progrss_container);
        await(() -> bars.getChildCount() == 4);
        assertEquals("2/2", ((TextView) stats.findViewById(R.id.grades_credits_bjpm)).getText().toString());
        assertEquals("3/3", ((TextView) stats.findViewById(R.id.grades_credits_zypm)).getText().toString());
        assertEquals("1.886", ((TextView) stats.findViewById(R.id.grades_credits_xnjd)).getText().toString());
        assertEquals("专业选修", ((TextView) bars.getChildAt(2).findViewById(R.id.credits_name)).getText().toString());
    }

    @Test
    public void statisticsWithAWrongPasswordSayWhyAndClose() throws Exception {
        login("0121510870101", "wrong");
        GradesStatisticsActivity stats = open(GradesStatisticsActivity.class, new Intent());
        await(stats::isFinishing);
        assertEquals("学号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
