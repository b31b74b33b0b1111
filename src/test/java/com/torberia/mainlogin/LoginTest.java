package com.torberia.mainlogin;

import static com.torberia.Await.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Login against the stand-in backend (stubs/server, students in data/students.tsv), through the real screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private JwcLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(JwcLoginActivity.class).setup().get();
        activity.findViewById(R.id.login_text).performClick();
    }

    private void submit(Dialog form, int noId, String no, int pwdId, String pwd, int buttonId) {
        ((EditText) form.findViewById(noId)).setText(no);
        ((EditText) form.findViewById(pwdId)).setText(pwd);
        form.findViewById(buttonId).performClick();
    }

    private boolean libraryFormShows() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest.isShowing() && latest.findViewById(R.id.lib_pwd_input_edittxt) != null;
    }

    @Test
    public void academicOfficeLoginStoresTheStudentAndSkippingTheLibraryGoesHome() throws Exception {
        submit(ShadowDialog.getLatestDialog(), R.id.sno_input_edittxt, "0121510870101", R.id.pwd_input_edittxt, "jwc123456",
                R.id.login_btn);
        await(this::libraryFormShows);

        StuInfo stored = new StuInfoStore(activity).getStuInfo();
        assertEquals("张晓明", stored.getName());
        assertEquals("217801", stored.getCardno());
        assertEquals("jwc123456", stored.getJwcPwd());
        assertTrue(new SettingsPrefs(activity).isLoggedIn());
        assertEquals("016435", new String(new AppPreferences(activity).getCardsOrder()));

        ShadowDialog.getLatestDialog().findViewById(R.id.lib_ignore_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusSquare.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheFailureAndStays() throws Exception {
        submit(ShadowDialog.getLatestDialog(), R.id.sno_input_edittxt, "0121510870101", R.id.pwd_input_edittxt, "nope",
                R.id.login_btn);
        await(() -> "用户名或密码错误，登录失败！".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(new StuInfoStore(activity).getStuInfo());
        assertFalse(new SettingsPrefs(activity).isLoggedIn());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheLoginSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(ShadowDialog.getLatestDialog(), R.id.sno_input_edittxt, "0121510870101", R.id.pwd_input_edittxt, "jwc123456",
                R.id.login_btn);
        await(() -> "网络错误，登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new StuInfoStore(activity).getStuInfo());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        submit(ShadowDialog.getLatestDialog(), R.id.sno_input_edittxt, "0121510870101", R.id.pwd_input_edittxt, "  ",
                R.id.login_btn);
        assertEquals("请完善相关信息后点击登录", ShadowToast.getTextOfLatestToast());
        assertNull(activity.progressDialog);
    }

    @Test
    public void campusCardLoginThenLibraryLoginGoesHome() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.card_form_show_btn).performClick();
        Dialog cardForm = ShadowDialog.getLatestDialog();
        assertNotNull(cardForm.findViewById(R.id.cardno_input_edittxt));
        submit(cardForm, R.id.cardno_input_edittxt, "217802", R.id.cardpwd_input_edittxt, "card2020", R.id.card_login_btn);
        await(this::libraryFormShows);
        assertEquals("0645", new String(new AppPreferences(activity).getCardsOrder()));

        Dialog libForm = ShadowDialog.getLatestDialog();
        ((EditText) libForm.findViewById(R.id.lib_pwd_input_edittxt)).setText("lib2222");
        libForm.findViewById(R.id.lib_login_btn).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(BusSquare.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        StuInfo stored = new StuInfoStore(activity).getStuInfo();
        assertEquals("李雨桐", stored.getName());
        assertEquals("lib2222", stored.getLibPwd());
    }

    @Test
    public void aWrongLibraryPasswordIsReported() throws Exception {
        submit(ShadowDialog.getLatestDialog(), R.id.sno_input_edittxt, "0121510870101", R.id.pwd_input_edittxt, "jwc123456",
                R.id.login_btn);
        await(this::libraryFormShows);
        Dialog libForm = ShadowDialog.getLatestDialog();
        ((EditText) libForm.findViewById(R.id.lib_pwd_input_edittxt)).setText("wrong");
        libForm.findViewById(R.id.lib_login_btn).performClick();
        await(() -> "图书馆密码错误，登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theHelpLinkOpensTheWebPage() {
        ShadowDialog.getLatestDialog().findViewById(R.id.login_question).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://campus-app.example/pages/login_jwc.html", page.getStringExtra("link"));
    }
}
