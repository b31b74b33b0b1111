package com.torberia.extraapps;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.fromDrawer;
import static com.torberia.Fixtures.web;
import static com.torberia.campus_md.v3.AppCenterTest.forgetFileRoots;
import static com.torberia.campus_md.v3.AppCenterTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.torberia.Fixtures;
import com.torberia.ali.component.BCFeedBackActivity;
import com.torberia.appdownload.DownLoadService;
import com.torberia.bus.commen.BaseJSBridge;
import com.torberia.bus.commen.WutWebViewToolBarLayout;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.campus_md.utils.CookieFlagStore;
import com.torberia.extraapps.aboutus.AboutActivity;
import com.torberia.extraapps.aboutus.AboutActivity1;
import com.torberia.extraapps.aboutus.AboutUsActivity;
import com.torberia.extraapps.cardplus.CardPlusActivity;
import com.torberia.extraapps.courseconsult.CourseConsultActivity;
import com.torberia.extraapps.examCountDown.ExamCountDownActivity;
import com.torberia.extraapps.examCountDown.ExamCountDownCache;
import com.torberia.extraapps.examCountDown.ExamJavaScriptinterface;
import com.torberia.extraapps.feedback.TorberiaFeedBackActivity;
import com.torberia.extraapps.freshman.FreshmanManualActivity;
import com.torberia.extraapps.lostnfound.LostAndFoundActivity;
import com.torberia.extraapps.msgcenter.MsgCenterActivity;
import com.torberia.extraapps.plugin.PluginLaunchActivity;
import com.torberia.extraapps.settings.DeveloperSettingActivity;
import com.torberia.extraapps.settings.SecuritySetting;
import com.torberia.extraapps.settings.SettingsActivity;
import com.torberia.main.SchoolCallendarActivity;
import com.umeng.fb.FeedbackAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The drawer's extra apps and the app's other small screens, against the stand-in (stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
public class ExtraAppsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app, "");
        new AppPreferences(app).setLearned(true);
        forgetFileRoots();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.start();   // again, after a test that took it down
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aboutOffersANewerVersionAndDownloadsItOrSaysItIsUpToDate() throws Exception {
        AboutActivity1 about = fromDrawer(R.id.navigation_drawer_list1, 2, AboutActivity1.class);
        about.findViewById(R.id.about_update).performClick();
        AlertDialog offer = awaitDialog();
        assertEquals("最新版本为 2.1，是否下载更新？", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(about).getNextStartedService();
        assertEquals("https://static.updates.example/app/com.torberia.bus.main/campus-2.1.apk",
                download.getStringExtra("app_download_url"));
        Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("content://com.torberia.bus.fileprovider/downloads/campus-2.1.apk",
                shadowOf(app).getNextStartedActivity().getData().toString());

        about.findViewById(R.id.about_help).performClick();
        assertEquals("http://www.campusapp.example/pages/help.html", shadowOf(about).getNextStartedActivity().getStringExtra("link"));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 36;
        about.findViewById(R.id.about_update).performClick();
        await(() -> "你正在使用最新版本的掌理~".equals(ShadowToast.getTextOfLatestToast()));

        StandInServer.stop();
        about.findViewById(R.id.about_update).performClick();
        await(() -> "获取失败，喝杯咖啡再回来试试~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFullerAboutChecksUpdatesOpensDeveloperSettingsWhoseSwitchIsStoredAndTheAboutPageLoads() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_update).performClick();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://static.updates.example/app/com.torberia.bus.main/campus-2.1.apk", browser.getDataString());

        about.findViewById(R.id.about_update_log).performClick();
        assertEquals("http://info.example/staticpages/update_history_android.html",
                shadowOf(about).getNextStartedActivity().getStringExtra("link"));
        for (int tap = 0; tap < 10; tap++) {
            about.findViewById(R.id.about_current_version).performClick();
            assertNull(shadowOf(about).getNextStartedActivity());
        }
        assertEquals("再点1次进入开发者设置", ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.about_current_version).performClick();
        Intent developer = shadowOf(about).getNextStartedActivity();
        assertEquals(DeveloperSettingActivity.class.getName(), developer.getComponent().getClassName());
        SwitchCompat connectLog = (SwitchCompat) Robolectric.buildActivity(DeveloperSettingActivity.class, developer).setup().get()
                .findViewById(R.id.sb_developer_connect_log);
        assertFalse(connectLog.isChecked());
        connectLog.performClick();
        assertTrue(new AccountState(app).isConnectLogEnabled());
        assertEquals("重启掌理方能生效！", ShadowToast.getTextOfLatestToast());
        assertTrue(((SwitchCompat) Robolectric.buildActivity(DeveloperSettingActivity.class).setup().get()
                .findViewById(R.id.sb_developer_connect_log)).isChecked());

        WebView page = web(Robolectric.buildActivity(AboutUsActivity.class).setup().get().findViewById(R.id.about_web_view));
        assertEquals("http://www.campusapp.example/pages/about.html?version=2.0", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getJavascriptInterface("token") instanceof BaseJSBridge);
    }

    @Test
    public void settingsOpenTheSecuritySettings() {
        SettingsActivity settings = fromDrawer(R.id.navigation_drawer_list1, 1, SettingsActivity.class);
        settings.findViewById(R.id.settings_security).performClick();
        Intent security = shadowOf(settings).getNextStartedActivity();
        assertEquals(SecuritySetting.class.getName(), security.getComponent().getClassName());
        assertEquals(SettingsActivity.RESULT_SECURITY, shadowOf(settings).getResultCode());
        Robolectric.buildActivity(SecuritySetting.class, security).setup();
    }

    @Test
    public void theSchoolCalendarShowsItsCalendarPage() {
        SchoolCallendarActivity calendar = fromDrawer(R.id.navigation_drawer_list, 1, SchoolCallendarActivity.class);
        assertEquals("file:///android_asset/about.html", shadowOf(web(calendar.findViewById(R.id.about_us_web))).getLastLoadedUrl());
        assertEquals("校历", calendar.getSupportActionBar().getTitle());
    }

    @Test
    public void theExamCountdownBridgeCachesWhatThePageHandsItAndGivesOwnPagesThePassword() {
        ExamCountDownActivity exam = fromDrawer(R.id.navigation_drawer_list, 2, ExamCountDownActivity.class);
        WebView page = web(exam.findViewById(R.id.exam_webview));
        assertEquals("http://web.campusnews.example/CountDown", shadowOf(page).getLastLoadedUrl());
        ExamJavaScriptinterface token = (ExamJavaScriptinterface) shadowOf(page).getJavascriptInterface("token");
        token.setExamCountDownCache("[{\"name\":\"操作系统\",\"time\":\"2027-01-08 09:00\"}]");
        assertEquals("[{\"name\":\"操作系统\",\"time\":\"2027-01-08 09:00\"}]", new ExamCountDownCache(app).loadCache());
        assertEquals("jwc123456", token.getStuPWD());

        shadowOf(page).getWebViewClient().onPageStarted(page, "http://elsewhere.example/", null);
        assertEquals("ILLEGAl_URL", token.getStuPWD());
        assertEquals("ILLEGAl_URL", token.getExamCountDownCache());
        token.setExamCountDownCache("[]");
        assertEquals("[{\"name\":\"操作系统\",\"time\":\"2027-01-08 09:00\"}]", new ExamCountDownCache(app).loadCache());
    }

    @Test
    public void feedbackOpensItsPageFromTheDrawerWithTheStudentsDetails() {
        TorberiaFeedBackActivity feedback = fromDrawer(R.id.navigation_drawer_list1, 0, TorberiaFeedBackActivity.class);
        WebView page = web(feedback.findViewById(R.id.feedbackWebView));
        assertEquals("http://app.campusnews.example/pages/feedback.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("0121510870101", new FeedbackAgent(feedback).getUserInfo().getContact().get("sno"));
        assertEquals("张晓明", new FeedbackAgent(feedback).getUserInfo().getContact().get("name"));

        BCFeedBackActivity sdkPage = Robolectric.buildActivity(BCFeedBackActivity.class).setup().get();
        assertTrue(sdkPage.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isAdded());
    }

    @Test
    public void theWebAppsLoadTheirPagesWithTheirCookiesAndBridges() {
        CardPlusActivity card = Robolectric.buildActivity(CardPlusActivity.class).setup().get();
        WebView cardPage = web(card.findViewById(android.R.id.content));
        String bind = "http://pay.campusapp.example/Card2/MobileBindInformationServlet?action=checkBind";
        assertEquals(bind, shadowOf(cardPage).getLastLoadedUrl());
        assertEquals("cookieTokenBrowser=0121510870101-jwc123456", CookieManager.getInstance().getCookie(bind));
        assertTrue(cardPage.getSettings().getUserAgentString().endsWith(" tokenbrowser "));

        new CookieFlagStore(app).initCookieData();   // as after a login: the first web app clears the old cookies
        LostAndFoundActivity lost = Robolectric.buildActivity(LostAndFoundActivity.class).setup().get();
        assertEquals("https://web.campus.example/lost", shadowOf(web(lost.findViewById(R.id.webview))).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(bind));
        assertFalse(new CookieFlagStore(app).needClearCookie());

        FreshmanManualActivity freshman = Robolectric.buildActivity(FreshmanManualActivity.class).setup().get();
        assertEquals("http://freshman.campusnews.example/mobile",
                shadowOf(web(freshman.findViewById(R.id.about_web_view))).getLastLoadedUrl());

        // the course-consult page styles the toolbar through its bridge
        CourseConsultActivity consult = Robolectric.buildActivity(CourseConsultActivity.class).setup().get();
        WebView page = web(consult.findViewById(R.id.webview));
        assertEquals("https://app.example/room", shadowOf(page).getLastLoadedUrl());
        BaseJSBridge token = (BaseJSBridge) shadowOf(page).getJavascriptInterface("token");
        token.setTitle("选课咨询");
        token.setToolBarBG("#3296FA");
        WutWebViewToolBarLayout bar = (WutWebViewToolBarLayout) consult.findViewById(R.id.toolBarLayout);
        assertEquals("选课咨询", ((TextView) bar.findViewById(R.id.title)).getText().toString());
        assertEquals(0xFF3296FA, ((ColorDrawable) bar.getToolBar().getBackground()).getColor());
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://elsewhere.example/", null);
        token.setTitle("别人的页面");
        assertEquals("选课咨询", ((TextView) bar.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theMessageCentreFetchesMarksReadAndDeletesTheStudentsMessages() throws Exception {
        MsgCenterActivity box = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        RecyclerView list = (RecyclerView) box.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        assertEquals("考试安排", title(list, 0));

        list.getChildAt(0).performClick();
        await(() -> "操作系统期末考试：1月8日 9:00 计算机楼201".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0xffaaaaaa, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());

        list.getChildAt(1).performLongClick();
        layout(list);
        list.getChildAt(1).performClick();   // unchecked again: nothing to delete
        layout(list);
        box.findViewById(R.id.operate_delete).performClick();
        assertEquals("请选择条目", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick();
        layout(list);
        box.findViewById(R.id.operate_delete).performClick();
        await(() -> box.findViewById(R.id.delete_menu).getVisibility() == View.GONE);
        assertEquals(2, list.getAdapter().getItemCount());

        app.getSharedPreferences("msg_center", 0).edit().clear().commit();   // what the stand-in keeps, not the local copy
        RecyclerView fetched = (RecyclerView) Robolectric.buildActivity(MsgCenterActivity.class).setup().get()
                .findViewById(R.id.recyclerView);
        await(() -> fetched.getAdapter().getItemCount() == 2);
        layout(fetched);
        assertEquals("选课提醒", title(fetched, 1));
        assertEquals(0xffaaaaaa, ((TextView) fetched.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void aPluginIsLookedUpDownloadedAndOnceInstalledLaunched() throws Exception {
        String pkg = "com.torberia.plugin.notes";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("torberia://plugin?package=" + pkg));
        assertEquals(PluginLaunchActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<PluginLaunchActivity> controller = Robolectric.buildActivity(PluginLaunchActivity.class, view).setup();
        PluginLaunchActivity launcher = controller.get();
        TextView name = (TextView) launcher.findViewById(R.id.plugin_launch_name);
        await(() -> name.getText().toString().equals("课堂笔记 1.2"));
        assertEquals("课堂笔记：拍照记下板书，按课程整理",
                ((TextView) launcher.findViewById(R.id.plugin_launch_desc)).getText().toString());

        launcher.findViewById(R.id.plugin_launch_progress_bar).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content://com.torberia.bus.fileprovider/downloads/notes-1.2.apk", install.getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = pkg;
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcherFilter);
        controller.pause().stop().restart().resume();   // back from the installer
        launcher.findViewById(R.id.plugin_launch_progress_bar).performClick();
        Intent launched = shadowOf(launcher).getNextStartedActivity();
        assertEquals(main, launched.getComponent());
        assertEquals(view.getDataString(), launched.getStringExtra("plugin_uri"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aPluginLinkWithoutItsPackageOrForAnUnknownPluginIsRefused() throws Exception {
        Activity missing = Robolectric.buildActivity(PluginLaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("torberia://plugin?name=x"))).setup().get();
        assertEquals("缺少插件包名", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        Robolectric.buildActivity(PluginLaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("torberia://plugin?package=com.torberia.plugin.unknown"))).setup();
        await(() -> "网络解析异常".equals(ShadowToast.getTextOfLatestToast()));
    }
}
