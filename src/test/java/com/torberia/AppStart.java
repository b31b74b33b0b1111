package com.torberia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import com.torberia.bus.main.R;
import com.torberia.mainlogin.JwcLoginActivity;

import standin.StandInServer;

/**
 * Starts the app as Android does (README: mvn -B test -Dtest=AppStart), with the stand-in backend up: the manifest's
 * Application, the launcher intent, the splash delay; with -Dstart.login=SNO:PASSWORD also the login. Then prints the
 * activity that shows with its visible texts and saves target/start.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        System.out.println("Launcher: " + shown.getClass().getName());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(activityClass(next), next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        String login = System.getProperty("start.login");
        if (login != null && shown instanceof JwcLoginActivity) {
            shown = logIn(shown, login.split(":", 2));
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Showing: " + shown.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Visible texts:" + texts);
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** -Dstart.login=SNO:PASSWORD: types them into the academic-office form, skips the library form, opens what follows. */
    private static Activity logIn(Activity login, String[] snoAndPwd) throws Exception {
        login.findViewById(R.id.login_text).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.sno_input_edittxt)).setText(snoAndPwd[0]);
        ((EditText) form.findViewById(R.id.pwd_input_edittxt)).setText(snoAndPwd[1]);
        form.findViewById(R.id.login_btn).performClick();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().findViewById(R.id.lib_ignore_btn) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        System.out.println("Login: " + ShadowToast.getTextOfLatestToast());
        View skip = ShadowDialog.getLatestDialog().findViewById(R.id.lib_ignore_btn);
        if (skip == null) {
            return login;
        }
        skip.performClick();
        Intent home = shadowOf(login).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(activityClass(home), home).setup().get();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
