package com.torberia.mainlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torberia.ali.application.MainApplication;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** The start as Android does it: the manifest's Application, then the launcher activity and its routing. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Intent launchAndWaitForSplash() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        assertTrue("the splash closes after its delay", splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserGoesFromSplashToTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Intent next = launchAndWaitForSplash();
        assertEquals(JwcLoginActivity.class.getName(), next.getComponent().getClassName());

        JwcLoginActivity login = Robolectric.buildActivity(JwcLoginActivity.class, next).setup().get();
        View loginText = login.findViewById(R.id.login_text);
        assertEquals(View.VISIBLE, loginText.getVisibility());
        loginText.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertNotNull("the academic-office form asks for the student number", form.findViewById(R.id.sno_input_edittxt));
    }

    @Test
    public void storedLoggedInStudentGoesStraightHome() {
        Application app = RuntimeEnvironment.getApplication();
        StuInfo stuInfo = new StuInfo();
        stuInfo.setSno("0121000000001");
        new StuInfoStore(app).saveStuInfo(stuInfo);
        new SettingsPrefs(app).setLoggedIn(true);

        Intent next = launchAndWaitForSplash();
        assertEquals(BusSquare.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashImageIsUsedOnlyInsideItsDateWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = new AppPreferences(app);
        SplashConfig config = prefs.getStaticMessage();
        String fileName = config.getSplashName() + config.getSplashEnd();
        File file = new File(SplashActivity.getSplashFilePath(app, fileName));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long dayMillis = TimeUnit.DAYS.toMillis(1);
        String yesterday = day.format(new Date(System.currentTimeMillis() - dayMillis));
        String tomorrow = day.format(new Date(System.currentTimeMillis() + dayMillis));

        prefs.setLoadNewSplash("1," + yesterday + "," + tomorrow);
        Drawable inside = splashBackground();
        assertEquals("the downloaded image", 4, ((BitmapDrawable) inside).getBitmap().getWidth());

        prefs.setLoadNewSplash("1,2013-09-01," + yesterday);
        assertEquals("the built-in background", R.drawable.login_bg, shadowOf(splashBackground()).getCreatedFromResId());
    }

    private Drawable splashBackground() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return splash.findViewById(R.id.splash_layout).getBackground();
    }
}
