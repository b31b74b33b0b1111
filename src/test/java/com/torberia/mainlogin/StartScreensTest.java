package com.torberia.mainlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.torberia.Fixtures;
import com.torberia.bus.main.R;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import standin.StandInServer;

/** The splash image download (DownSplashIntentService) and the permission guide. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private int splashBackground() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        return shadowOf(splash.findViewById(R.id.splash_layout).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theSplashImageIsDownloadedWithItsConfigAndShownInItsDateWindow() {
        assertEquals(R.drawable.login_bg, splashBackground());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("http://config.example/newsplash.png", download.getStringExtra("splash_url"));

        Robolectric.buildService(DownSplashIntentService.class, download).create().get().onHandleIntent(download);

        AppPreferences prefs = new AppPreferences(app);
        assertEquals("3,2025-01-01,2099-12-31", prefs.getLoadNewSplash());
        assertEquals("新学期快乐", prefs.getStaticMessage().getBusSquareToast());
        assertTrue(new File(SplashActivity.getSplashFilePath(app, "newsplash.png")).exists());
        assertNotEquals(R.drawable.login_bg, splashBackground());
    }

    /** Opens the guide until it shows its list (it shows at random half the time), then taps its button. */
    private PermissionGuideActivity tapThroughTheGuide() {
        for (int i = 0; i < 40; i++) {
            PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class).setup().get();
            if (!guide.isFinishing()) {
                ListView list = guide.findViewById(R.id.list_view);
                assertEquals(app.getResources().getStringArray(R.array.permission_title).length, list.getCount());
                guide.findViewById(R.id.btn_i_kwon).performClick();
                return guide;
            }
        }
        throw new AssertionError("the guide never showed");
    }

    private static void answer(PermissionGuideActivity guide, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void aftertheGuideDeniedOrGrantedALoggedOutUserLogsInAndAStudentGoesHome() throws Exception {
        PermissionGuideActivity guide = tapThroughTheGuide();
        answer(guide, PackageManager.PERMISSION_DENIED);
        assertEquals(JwcLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        Fixtures.logIn(app, "");
        guide = tapThroughTheGuide();
        answer(guide, PackageManager.PERMISSION_GRANTED);
        assertEquals(BusSquare.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0164352", new String(new AppPreferences(app).getCardsOrder()));
    }
}
