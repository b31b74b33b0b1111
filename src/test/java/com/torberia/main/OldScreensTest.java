package com.torberia.main;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.torberia.assistant.MyPreference;
import com.torberia.assistant.Utils;
import com.torberia.bus.main.R;
import com.torberia.infomation.Info_Activity;
import com.torberia.jwc.Jwc_Chengji_Activity;
import com.torberia.jwc.Jwc_Index_Activity;
import com.torberia.jwc.Jwc_Kebiao_Activity;
import com.torberia.library.LibLoaning;
import com.torberia.library.Library_main_activity;
import com.torberia.news.News_content_activity;
import com.torberia.news.News_main_activity;
import com.torberia.share.AccessTokenKeeper;
import com.torberia.share.Share;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The old 1.x screens (splash, home, about, Weibo share) against the stand-in (stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private Application app;
    private MyPreference prefs;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MyPreference.class, "preference", null);   // one for the process: a first start
        prefs = MyPreference.getInstance(app);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The week of the term of data/terms.tsv that began last, week 1 holding its first day. */
    private static long schoolWeek() throws Exception {
        LocalDate start = LocalDate.MIN;
        for (String line : Files.readAllLines(new File("stubs/server/data/terms.tsv").toPath())) {
            String day = line.split("\t")[1];
            if (day.matches("\\d{4}-\\d\\d-\\d\\d") && !LocalDate.parse(day).isAfter(LocalDate.now())
                    && LocalDate.parse(day).isAfter(start)) {
                start = LocalDate.parse(day);
            }
        }
        return ChronoUnit.DAYS.between(start, LocalDate.now()) / 7 + 1;
    }

    @Test
    public void theOldSplashOpensTheOldHomeWhichFetchesItsConfigThenShowsTheSchoolWeekAndTheUpdate() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BusSquare.class.getName(), next.getComponent().getClassName());
        BusSquare home = Robolectric.buildActivity(BusSquare.class, next).setup().get();
        assertEquals("今天是" + Utils.getWeekOfDate() + "，第 1 周", text(home, R.id.welcome_sentence1));   // no config yet

        await(() -> prefs.getSplashMessageVersion() == 3);   // version.jsp is newer: static1.jsp fetched and kept
        BusSquare again = Robolectric.buildActivity(BusSquare.class).setup().get();
        assertEquals("今天是" + Utils.getWeekOfDate() + "，第 " + schoolWeek() + " 周", text(again, R.id.welcome_sentence1));
        assertEquals("新学期快乐", ShadowToast.getTextOfLatestToast());   // 2.0 installed, the config names 2.1
    }

    @Test
    public void theOldSplashFetchesANewerSplashImageOnWifiAndShowsItNextTime() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(Splash.class).setup();
        await(() -> prefs.getIsLoadNewSplash().equals("3,2025-01-01,2099-12-31"));
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) again.findViewById(R.id.splash_id).getBackground();
        assertEquals(160, shown.getBitmap().getHeight());   // data/newsplash.png, not the bundled 640-pixel splash
    }

    @Test
    public void theOldHomesGridOpensTheOldScreensItsGreetingTakesANicknameAndItsLogoOpensTheAboutPages() {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        Object[][] grid = {{R.id.news_btn, News_main_activity.class}, {R.id.jwc_btn, Jwc_Index_Activity.class},
                {R.id.library_btn, Library_main_activity.class}, {R.id.info_btn, Info_Activity.class},
                {R.id.curriculum_btn, Jwc_Kebiao_Activity.class}, {R.id.jzzx_btn, News_content_activity.class},
                {R.id.borrow_btn, LibLoaning.class}, {R.id.grades_btn, Jwc_Chengji_Activity.class}, {R.id.logo_img, AboutUs.class}};
        for (Object[] button : grid) {
            home.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.main_welcome_line).performLongClick();   // the greeting's nickname
        AlertDialog nickname = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) nickname.findViewById(R.id.edit2)).setText("晓明");
        nickname.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("你好,晓明", text(home, R.id.welcome_sentence));
        home.findViewById(R.id.about_layout).performClick();   // feedback: the Umeng screen, none here
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.logo_img).performClick();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.web)).getLastLoadedUrl());

        AboutUsActivity portal = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        WebView page = web(portal.findViewById(R.id.about_us_web));
        assertEquals("http://portal.campusnews.example/staticpages/android/1_3_0/about.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://portal.campusnews.example/staticpages/rules.html");
        AboutUsActivity rules = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(portal).getNextStartedActivity()).setup().get();
        assertEquals("使用须知", rules.getSupportActionBar().getTitle());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:team@campusapp.example");
        assertEquals(Intent.ACTION_VIEW, shadowOf(portal).getNextStartedActivity().getAction());
    }

    @Test
    public void weiboShareReportsTheRefusedSignInAndSendsTheCountedText() {
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        home.findViewById(R.id.jwc_btn).performClick();
        Jwc_Index_Activity office = Robolectric.buildActivity(Jwc_Index_Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(office).clickMenuItem(R.id.menu_share);
        assertEquals("认证失败 : not authorised", ShadowToast.getTextOfLatestToast());   // the SDK stand-in signs no one in
        assertNull(shadowOf(office).getNextStartedActivity());

        AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("token", "3600"));   // signed in before
        shadowOf(office).clickMenuItem(R.id.menu_share);
        Share share = Robolectric.buildActivity(Share.class, shadowOf(office).getNextStartedActivity()).setup().get();
        String text = "我正在使用掌上理工大,推荐一下!http://app.campusapp.example/";
        assertEquals(text, text(share, R.id.etEdit));
        assertEquals(String.valueOf(140 - text.length()), text(share, R.id.tv_text_limit));
        ((TextView) share.findViewById(R.id.etEdit)).setText(new String(new char[141]).replace('\0', '字'));
        assertEquals("-1", text(share, R.id.tv_text_limit));
        assertTrue(!share.findViewById(R.id.btnSend).isEnabled());
        ((TextView) share.findViewById(R.id.etEdit)).setText(text);
        ShadowToast.reset();
        share.findViewById(R.id.btnSend).performClick();
        assertTrue(share.isFinishing());
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());   // the stand-in refuses the post
    }
}
