package com.torberia.power;

import com.torberia.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torberia.Await;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The electricity page (PowerHomeActivity) opened from the home power card, against the stand-in's meters. */
@RunWith(RobolectricTestRunner.class)
public class PowerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        new StuInfoStore(app).saveStuInfo(new StuInfo(
                new JSONObject("{\"sno\":\"0121510870101\",\"cardno\":\"217801\",\"name\":\"张晓明\"}"), StuInfo.MODE_WEB));
        new SettingsPrefs(app).setLoggedIn(true);
        new AppPreferences(app).setLearned(true);
        new AppPreferences(app).setCardsOrder("05");
        new PowerCache(app).setMeter("1001*East*E1-201");
    }


    private static String text(BusSquare home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Opens the page from the power card and has the page call the bridge's setMeter, then goes back home. */
    private static PowerHomeActivity chooseMeter(BusSquare home, String pageUrl, String meter) {
        home.findViewById(R.id.card_power).performClick();
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        PowerHomeActivity power = Robolectric.buildActivity(PowerHomeActivity.class, opened).setup().get();
        WebView page = Fixtures.web(power.powerWebView);
        assertEquals("http://wechat.campus.example/Web/Electric?from=app&platform=android", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://web.campus.example/electric/pay/charge.html",
                shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        power.webClient.shouldOverrideUrlLoading(power.powerWebView, pageUrl);
        ((PowerHomeJavaScriptinterface) shadowOf(page).getJavascriptInterface("token")).setMeter(meter);
        power.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(home).receiveResult(opened, shadowOf(power).getResultCode(), null);
        return power;
    }

    @Test
    public void aMeterChosenOnThePageMakesTheCardShowItsUse() throws Exception {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        Await.until(() -> text(home, R.id.card_power_left).equals("剩余电量 45.6 度"));

        PowerHomeActivity power = chooseMeter(home, "http://wechat.campus.example/Web/Electric/room", "1002*West*W3-105");
        assertEquals(1, shadowOf(power).getResultCode());
        assertEquals("1002*West*W3-105", ((PowerHomeJavaScriptinterface) shadowOf(Fixtures.web(power.powerWebView))
                .getJavascriptInterface("token")).getMeter());
        Await.until(() -> text(home, R.id.card_power_left).equals("剩余电量 12.4 度"));
        assertEquals("今日用电 5.1 度", text(home, R.id.card_power_day_consume));
        assertEquals("W3-105", text(home, R.id.card_power_dorm));
    }

    @Test
    public void aPageOutsideTheCampusCannotSetTheMeterAndAnUnknownMeterFails() throws Exception {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        PowerHomeActivity power = chooseMeter(home, "http://pages.elsewhere.example/", "1002*West*W3-105");
        assertEquals("1001*East*E1-201", new PowerCache(app).getMeter());
        assertEquals("ILLEGAl_URL", ((PowerHomeJavaScriptinterface) shadowOf(Fixtures.web(power.powerWebView))
                .getJavascriptInterface("token")).getMeter());

        chooseMeter(home, "http://wechat.campus.example/Web/Electric/room", "9999*West*W9-999");
        Await.until(() -> text(home, R.id.card_power_day_consume).equals("电费数据获取失败... "));
    }
}
