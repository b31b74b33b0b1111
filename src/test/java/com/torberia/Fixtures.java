package com.torberia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What several tests set up or look up alike. */
public final class Fixtures {
    private Fixtures() {
    }

    /**
     * Stores the stand-in's student 张晓明 (data/students.tsv) with his office password as the login does, and his
     * login; more fields of the login's record may follow, each led by a comma.
     */
    public static StuInfo logIn(Application app, String moreFields) throws JSONException {
        StuInfo student = new StuInfo(new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"217801\",\"name\":\"张晓明\""
                + moreFields + "}"), StuInfo.MODE_WEB);
        student.setJwcPwd("jwc123456");
        new StuInfoStore(app).saveStuInfo(student);
        new SettingsPrefs(app).setLoggedIn(true);
        return student;
    }

    /** The screen that a row of the home screen's drawer (its first list or its bottom one) starts. */
    public static <T extends Activity> T fromDrawer(int list, int row, Class<T> type) {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        ListView drawer = (ListView) home.findViewById(list);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        return next(home, type);
    }

    /** The screen of the given type that the activity started last, opened with the intent it built. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The system web view inside an X5 web view (the X5 stand-in hands on to it). */
    public static WebView web(View x5) {
        return (WebView) ((ViewGroup) x5).getChildAt(0);
    }

    /** What the push SDK broadcasts for a message, with its content as the server sent it. */
    public static void push(Application app, String content) {
        app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msgid", "m1").putExtra("title", "掌理").putExtra("content", content));
        ShadowLooper.idleMainLooper();
    }
}
