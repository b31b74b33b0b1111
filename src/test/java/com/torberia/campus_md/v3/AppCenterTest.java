package com.torberia.campus_md.v3;

import static com.torberia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberia.Fixtures;
import com.torberia.appdownload.NewDownloadService;
import com.torberia.bus.commen.v3.TokenAppletActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.v3.mine.MyCourseActivity;
import com.torberia.extraapps.more.MoreHomeActivity;
import com.torberia.jwcdata.util.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

/** The v3 shell's app center, "more" grid, my courses and update download, against the stand-in (stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
    private Application app;

    /** FileProvider keeps the file roots of the first test that used it, and each test has its own files folder. */
    public static void forgetFileRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Lays a list out on a phone-sized screen, so that its rows are bound. */
    public static void layout(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 1080, 1920);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app, "");
        forgetFileRoots();
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.start();   // again, after a test that took it down
    }

    private static boolean listed(GridView grid, int count) {
        return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
    }

    @Test
    public void theAppCenterTabListsTheStandInsAppsAndOpensTheChosenOne() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        GridView all = (GridView) tabs.findViewById(R.id.gridView_all);
        await(() -> listed(all, 5));
        GridView used = (GridView) tabs.findViewById(R.id.gridView_latest);
        assertEquals("失物招领", ((TextView) used.getAdapter().getView(0, null, used).findViewById(R.id.appcenter_app_name)).getText());

        all.getAdapter().getView(2, null, all).performClick();
        Intent applet = shadowOf(tabs).getNextStartedActivity();
        assertEquals(TokenAppletActivity.class.getName(), applet.getComponent().getClassName());
        assertEquals("选课咨询", applet.getStringExtra("title"));
        assertEquals("https://app.example/room", applet.getStringExtra("link"));
    }

    @Test
    public void withTheStandInDownTheAppCenterAndTheMoreGridShowTheirCache() throws Exception {
        GridView all = (GridView) Robolectric.buildActivity(MainTabActivity.class).setup().get().findViewById(R.id.gridView_all);
        await(() -> listed(all, 5));   // fetched and cached
        StandInServer.stop();
        GridView cached;
        ListAdapter shown;
        RecyclerView grid;
        AtomicBoolean reloaded = new AtomicBoolean();
        try (ServerSocket silent = new ServerSocket(StandInServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            // takes the loads and answers none: the screens show the cache
            cached = (GridView) Robolectric.buildActivity(MainTabActivity.class).setup().get().findViewById(R.id.gridView_all);
            shown = cached.getAdapter();
            grid = (RecyclerView) Robolectric.buildActivity(MoreHomeActivity.class).setup().get()
                    .findViewById(R.id.more_main_recycler_view);
            grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reloaded.set(true);
                }
            });
            assertTrue(listed(cached, 5));
            assertEquals(5, grid.getAdapter().getItemCount());
        }
        // closed: the loads fail and show the cache again
        await(() -> cached.getAdapter() != shown && reloaded.get());
        assertTrue(listed(cached, 5));
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void theMoreGridListsTheAppsAndOpensTheChosenOne() throws Exception {
        MoreHomeActivity more = Robolectric.buildActivity(MoreHomeActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.more_main_recycler_view);
        await(() -> grid.getAdapter().getItemCount() == 5);
        layout(grid);
        assertEquals("课表", ((TextView) grid.getChildAt(0).findViewById(R.id.appcenter_app_name)).getText());
        grid.getChildAt(0).performClick();
        assertEquals("https://web.campus-app.example/table", shadowOf(more).getNextStartedActivity().getStringExtra("link"));
    }

    @Test
    public void myCoursesListTheStudentsCoursesOfTheNewestTerm() throws Exception {
        MyCourseActivity courses = Robolectric.buildActivity(MyCourseActivity.class).setup().get();
        RecyclerView list = (RecyclerView) courses.findViewById(R.id.my_course_list);
        await(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        assertEquals("操作系统", ((TextView) list.getChildAt(0).findViewById(R.id.my_course_name)).getText());
        assertEquals("孙伟  计算机楼305  第1-16周", ((TextView) list.getChildAt(1).findViewById(R.id.my_course_info)).getText());

        StandInServer.stop();   // the next opening reads the cache
        RecyclerView cached = (RecyclerView) Robolectric.buildActivity(MyCourseActivity.class).setup().get()
                .findViewById(R.id.my_course_list);
        assertEquals(3, cached.getAdapter().getItemCount());
    }

    /** Starts the tab screen with storage granted, accepts the offered update and returns the service's intent. */
    private Intent acceptTheUpdate() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainTabActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新版本为 2.1，是否下载更新？",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(NewDownloadService.class.getName(), download.getComponent().getClassName());
        return download;
    }

    @Test
    public void anUpdateFoundIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        Intent download = acceptTheUpdate();
        Robolectric.buildIntentService(NewDownloadService.class, download).create().handleIntent();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.torberia.bus.fileprovider/downloads/com.torberia.bus.main-2.1.apk",
                install.getData().toString());
        File apk = new File(app.getExternalFilesDir("Download"), "com.torberia.bus.main-2.1.apk");
        assertEquals(HashUtil.computeMd5(new File("stubs/server/data/apk/campus-2.1.apk")), HashUtil.computeMd5(apk));
    }

    @Test
    public void aDownloadThatFailsTheMd5CheckIsDeletedAndReported() throws Exception {
        Intent download = acceptTheUpdate().putExtra("MD5", "0123456789abcdef0123456789abcdef");
        Robolectric.buildIntentService(NewDownloadService.class, download).create().handleIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty() && "下载失败，请使用浏览器下载".equals(
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        assertFalse(new File(app.getExternalFilesDir("Download"), "com.torberia.bus.main-2.1.apk").exists());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
