package com.torberia.campus_md.v3;

import static com.torberia.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.torberia.Fixtures;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.main.R;
import com.torberia.campus_md.StuInfoActivity;
import com.torberia.campus_md.utils.AvatarUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/** The v3 tab screen and the profile it opens, for a logged-in student of the stand-in (data/students.tsv). */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app, ",\"type\":\"本科生\",\"gender\":1,\"academy\":\"计算机科学与技术学院\",\"grade\":\"2015\","
                + "\"major\":\"软件工程\",\"class\":\"软件1501\",\"email\":\"xiaoming@mail.example\",\"phoneNum\":\"13800000001\"");
    }

    private static int titleColor(TabLayout tabs, int index) {
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.textView_tabItem)).getCurrentTextColor();
    }

    @Test
    public void theTabScreenStartsOnTheAppsTabSwitchesTabsAndTheMineTabOpensTheProfile() {
        MainTabActivity tabsScreen = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TabLayout tabs = tabsScreen.findViewById(R.id.tab_main);
        ViewPager pager = tabsScreen.findViewById(R.id.viewPager_mainContent);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("应用", tabs.getTabAt(1).getText());

        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(0xFF3296FA, titleColor(tabs, 3));
        assertEquals(0xFFA5A5A5, titleColor(tabs, 1));
        ((View) tabs.getTabAt(0).getCustomView().getParent()).performLongClick();
        assertEquals("首页", ShadowToast.getTextOfLatestToast());
        assertEquals(3, pager.getCurrentItem());

        tabsScreen.findViewById(R.id.mine_avatar).performClick();
        assertEquals(StuInfoActivity.class.getName(),
                shadowOf(tabsScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionTheUpdateCheckWaitsAndADenialIsShown() {
        MainTabActivity tabsScreen = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(tabsScreen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        tabsScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheStudentOpensTheChangePagesAndUploadsANewAvatar() throws Exception {
        StuInfoActivity profile = Robolectric.buildActivity(StuInfoActivity.class,
                new Intent(app, StuInfoActivity.class)).setup().get();
        assertEquals("张晓明", text(profile, R.id.tv_header_title));
        assertEquals("男", text(profile, R.id.gender_tv));
        assertEquals("软件1501", text(profile, R.id.class_tv));
        assertEquals("13800000001", text(profile, R.id.phone_tv));

        profile.findViewById(R.id.phone_edit).performClick();
        Intent phone = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProgressWebviewActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("https://web.campusportal.example/Card/user/mobile.html?action=rebind&cardno=217801"
                + "&mobile=13800000001&from=userinfo", phone.getStringExtra("link"));
        profile.findViewById(R.id.email__edit).performClick();
        assertEquals("https://web.campusportal.example/Card/user/email.html?cardno=217801&from=userinfo",
                shadowOf(profile).getNextStartedActivity().getStringExtra("link"));

        profile.findViewById(R.id.iv_header_avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        await(() -> "图像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(StuInfoActivity.AVATAR_CHANGE_CODE, shadowOf(profile).getResultCode());
        assertNotNull(AvatarUtils.loadLocalAvatar(app));   // what the drawer shows
        assertTrue(new File(AvatarUtils.getThumbnailPath(app)).exists());   // the uploaded copy, its second choice
    }
}
