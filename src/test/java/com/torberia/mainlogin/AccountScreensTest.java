package com.torberia.mainlogin;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torberia.Fixtures;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.jwcdata.core.JwcDataHelper;
import com.torberia.whutwlan.WifiLoginActivity;
import com.torberia.whutwlan.config.PortalSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;
import team.itoken.schedule.CourseStorage;
import team.itoken.schedule.ScheduleMainActivity;

/** The native and web login pages and the account binding, against the stand-in (students in data/students.tsv). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private LoginPageActivity submitNativeLogin(String sno, String pwd) {
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.sno_input_edittxt)).setText(sno);
        ((EditText) page.findViewById(R.id.pwd_input_edittxt)).setText(pwd);
        page.findViewById(R.id.login_btn).performClick();
        return page;
    }

    @Test
    public void nativeLoginStoresTheStudentAndReturnsOk() throws Exception {
        LoginPageActivity page = submitNativeLogin("0121510870202", "pass2020");
        await(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        StuInfo stored = new StuInfoStore(app).getStuInfo();
        assertEquals("李雨桐", stored.getName());
        assertEquals("217802", stored.getCardno());
        assertEquals("材料物理", stored.getMajor());
        assertEquals(2, stored.getGender());
        assertTrue(new AccountState(app).isLoggedIn());
        CookieFlagStore flags = new CookieFlagStore(app);
        assertEquals("0164352", new String(flags.getCardsOrder()));
        assertTrue(flags.needClearCookie());
    }

    @Test
    public void nativeLoginWithAWrongPasswordIsRefused() throws Exception {
        LoginPageActivity page = submitNativeLogin("0121510870202", "pass2021");
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new StuInfoStore(app).getStuInfo());
        assertFalse(new AccountState(app).isLoggedIn());
        assertFalse(page.isFinishing());
    }

    @Test
    public void nativeLoginChecksTheFieldsAndTheNetworkFirst() throws Exception {
        submitNativeLogin("0121510870202", " ");
        assertEquals("请完善相关信息后点击登录", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submitNativeLogin("0121510870202", "pass2020");
        await(() -> "网络异常，请先保证网络通畅".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new StuInfoStore(app).getStuInfo());
    }

    /** What the login page's form gets back from the stand-in: a script calling token.login with the encrypted record. */
    private static String loginPageToken(String sno, String pwd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://api.campusapp.example/login").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("sno=" + sno + "&pwd=" + pwd).getBytes(StandardCharsets.UTF_8));
        }
        String page = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher call = Pattern.compile("token\\.login\\(\"([^\"]+)\"\\)").matcher(page);
        assertTrue(page, call.find());
        return call.group(1);
    }

    /** Calls the page's token.login(enc) on the login screen's web view. */
    private static void tokenLogin(android.webkit.WebView web, String enc) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("token");
        java.lang.reflect.Method login = bridge.getClass().getMethod("login", String.class);
        login.setAccessible(true);
        login.invoke(bridge, enc);
    }

    @Test
    public void webLoginThroughTheTokenBridgeStoresTheStudentAndTheLibraryPassword() throws Exception {
        LoginWebViewActivity page = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
        android.webkit.WebView web = web(page.loginWebView);
        assertEquals("https://api.campusapp.example/login", shadowOf(web).getLastLoadedUrl());

        tokenLogin(web, loginPageToken("1049721600303", "grad3030"));

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        StuInfo stored = new StuInfoStore(app).getStuInfo();
        assertEquals("王建国", stored.getName());
        assertEquals("研究生", stored.getType());
        assertEquals("lib3333", stored.getLibPwd());
        assertEquals("lib3333", new PortalSettings(app).getCardPwd());
        assertTrue(new AccountState(app).isLoggedIn());
    }

    @Test
    public void aPageOutsideTheAppsSitesCannotLogIn() throws Exception {
        LoginWebViewActivity page = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
        android.webkit.WebView web = web(page.loginWebView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/login");
        tokenLogin(web, loginPageToken("1049721600303", "grad3030"));
        assertNull(new StuInfoStore(app).getStuInfo());
        assertFalse(page.isFinishing());
    }

    /** A student logged in by card, with no office account yet, opens the schedule, which asks for the binding. */
    private AccountBindingActivity openBindingFromSchedule() throws Exception {
        StuInfo student = Fixtures.logIn(app, "");
        student.setSno("");
        student.setJwcPwd("");
        new StuInfoStore(app).saveStuInfo(student);
        ScheduleMainActivity schedule = openSchedule(new Intent(app, ScheduleMainActivity.class)
                .putExtra("PLUGIN_CLASS_TABLE_DATA", "").putExtra("PLUGIN_CLASS_TABLE_SNO", "").putExtra("PLUGIN_CLASS_TABLE_PWD", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_sheet_positive).performClick();
        return Robolectric.buildActivity(AccountBindingActivity.class, shadowOf(schedule).getNextStartedActivity()).setup().get();
    }

    private static ScheduleMainActivity openSchedule(Intent intent) {
        return Robolectric.buildActivity(ScheduleMainActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static void submitForm(String user, String pwd) {
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.username_input_edittxt)).setText(user);
        ((EditText) form.findViewById(R.id.pwd_input_edittxt)).setText(pwd);
        form.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void bindingTheOfficeAccountResetsTheTimetableAndSkipReturnsToTheScheduleWhichSavesTheStandInsTimetable()
            throws Exception {
        new JwcDataHelper(app).saveCourseData("{\"old\":true}");
        AccountBindingActivity binding = openBindingFromSchedule();
        binding.findViewById(R.id.button_jwc).performClick();
        submitForm("0121510870101", "jwc123456");
        await(() -> "账号设置成功".equals(ShadowToast.getTextOfLatestToast()));

        StuInfo stored = new StuInfoStore(app).getStuInfo();
        assertEquals("0121510870101", stored.getSno());
        assertEquals("jwc123456", stored.getJwcPwd());
        CourseStorage storage = new CourseStorage(app);
        assertEquals("0121510870101", storage.getSno());
        assertEquals("", storage.getScheduleData());
        assertNull(new JwcDataHelper(app).getClassTableData());
        assertEquals("绑定教务系统账号    0121510870101", ((TextView) binding.findViewById(R.id.jwctext)).getText().toString());

        binding.findViewById(R.id.skip_text).performClick();
        Intent schedule = shadowOf(binding).getNextStartedActivity();
        assertEquals(ScheduleMainActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals("0121510870101", schedule.getStringExtra("PLUGIN_CLASS_TABLE_SNO"));
        assertEquals("jwc123456", schedule.getStringExtra("PLUGIN_CLASS_TABLE_PWD"));
        assertEquals("", schedule.getStringExtra("PLUGIN_CLASS_TABLE_DATA"));
        assertTrue(binding.isFinishing());
        openSchedule(schedule);
        await(() -> new JwcDataHelper(app).getClassTableData() != null
                && new JwcDataHelper(app).getClassTableData().contains("高等数学A"));
    }

    @Test
    public void aWrongOfficePasswordIsNotBound() throws Exception {
        AccountBindingActivity binding = openBindingFromSchedule();
        binding.findViewById(R.id.button_jwc).performClick();
        submitForm("0121510870101", "wrong");
        await(() -> "学号或密码错误(1)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new StuInfoStore(app).getStuInfo().getJwcPwd());
        assertEquals("", new CourseStorage(app).getSno());
    }

    @Test
    public void libraryWlanAndPhoneBindings() throws Exception {
        AccountBindingActivity binding = openBindingFromSchedule();
        binding.findViewById(R.id.button_lib).performClick();
        submitForm("217801", "lib1111");
        await(() -> "图书馆账号绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("lib1111", new StuInfoStore(app).getStuInfo().getLibPwd());
        assertEquals("绑定图书馆账号    217801", ((TextView) binding.findViewById(R.id.libtext)).getText().toString());

        binding.findViewById(R.id.button_wifi).performClick();
        assertEquals(WifiLoginActivity.class.getName(),
                shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
        binding.findViewById(R.id.button_phone).performClick();
        Intent phone = shadowOf(binding).getNextStartedActivity();
        assertEquals(ProgressWebviewActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("https://web.campus-app.example/Card/user/mobile.html?action=bind&cardno=217801&from=userinfo",
                phone.getStringExtra("link"));

        binding.onBackPressed();
        assertEquals(ScheduleMainActivity.class.getName(),
                shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutALoginTheBindingSendsToTheLoginScreen() {
        Intent intent = new Intent().putExtra("from", "ScheduleMainActivity");
        AccountBindingActivity binding = Robolectric.buildActivity(AccountBindingActivity.class, intent).create().get();
        assertEquals(JwcLoginActivity.class.getName(),
                shadowOf(binding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(binding.isFinishing());
    }
}
