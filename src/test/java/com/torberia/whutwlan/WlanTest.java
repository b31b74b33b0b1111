package com.torberia.whutwlan;

import static com.torberia.Fixtures.push;
import static com.torberia.Fixtures.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torberia.Await;
import com.torberia.Fixtures;
import com.torberia.bus.main.R;
import com.torberia.whutwlan.computer.ComputerHomeActivity;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.lab.LabCustomPortalDetailActivity;
import com.torberia.whutwlan.lab.LabCustomPortalGuideActivity;
import com.torberia.whutwlan.lab.LabMainActivity;
import com.torberia.whutwlan.lab.collection.LabCollectionViewActivity;
import com.torberia.whutwlan.plugin.AutoPortalService;
import com.torberia.whutwlan.plugin.Portal_4x1_WidgetProvider;
import com.torberia.whutwlan.plugin.WidgetPortalService;
import com.torberia.whutwlan.portal.PortalApi;
import com.torberia.whutwlan.setting.WifiPortalHeaderSettingActivity;
import com.torberia.whutwlan.setting.WifiSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;


import standin.StandInServer;
import standin.WlanPortalApi;

/**
 * Campus WLAN against the stand-in portal (stubs/server: WlanPortalApi, devices in data/wlan_devices.tsv, portal
 * accounts = card number + library password of data/students.tsv), through the real screens. Wi-Fi state comes from
 * Robolectric's Wi-Fi and connectivity shadows. Native graphics, so the QR image can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WlanTest {
    private static final String BROWSER_HEADER = "1";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WlanPortalApi.reset();
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app, ",\"gender\":1");
        connectWifi("WHUT-WLAN");
    }

    private void connectWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("c8:3a:35:0a:11:20");
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    private void savePortalAccount(String card, String password, String header) {
        PortalSettings settings = new PortalSettings(app);
        settings.setAccount(card);
        settings.setPassword(password);
        settings.setSelectedFunction(Integer.parseInt(header));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return !(dialog instanceof android.support.v7.app.AlertDialog) || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Notification notification(String text) {
        for (Notification each : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (text.equals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return each;
            }
        }
        return null;
    }

    private WifiMainActivity tapPortal() {
        WifiMainActivity main = Robolectric.buildActivity(WifiMainActivity.class).setup().get();
        main.findViewById(R.id.wifi_main_portal_button).performClick();
        return main;
    }

    private static int level(ImageView image) {
        return image.getDrawable().getLevel();
    }

    @Test
    public void pushOpensWlanWhereOneTapLogsTheDeviceInAndLogoutEndsIt() throws Exception {
        push(app, "{\"module\":\"all\",\"data\":{\"key\":\"used_byte\",\"value\":\"1.2G\"}}");
        push(app, "{\"module\":\"wifi\",\"data\":{\"title\":\"校园网\",\"content\":\"本月流量即将用完\"}}");
        Intent open = shadowOf(notification("本月流量即将用完").contentIntent).getSavedIntent();
        WifiMainActivity main = Robolectric.buildActivity(WifiMainActivity.class, open).setup().get();
        assertEquals("张晓明同学:", text(main, R.id.wifi_main_stu_name));
        assertEquals("1.2G", text(main, R.id.wifi_main_used_byte));

        // no portal account yet: the login screen saves it
        main.findViewById(R.id.wifi_main_portal_button).performClick();
        WifiLoginActivity login = next(main, WifiLoginActivity.class);
        ((TextView) login.findViewById(R.id.wifi_login_card)).setText("217801");
        ((TextView) login.findViewById(R.id.wifi_login_pwd)).setText("lib1111");
        login.findViewById(R.id.wifi_login_submit).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("lib1111", new PortalSettings(app).getCardPwd());

        new PortalSettings(app).setSelectedFunction(Integer.parseInt(BROWSER_HEADER));
        assertFalse(PortalApi.isOnline(app));
        main.findViewById(R.id.wifi_main_portal_button).performClick();
        ImageView button = (ImageView) main.findViewById(R.id.wifi_main_portal_button);
        Await.until(() -> level(button) == 10000);
        assertNull(dialogMessage());
        assertTrue(PortalApi.isOnline(app));

        // the portal answers "already online": shown as connected, not as a failure
        WifiMainActivity again = tapPortal();
        Await.until(() -> level((ImageView) again.findViewById(R.id.wifi_main_portal_button)) == 10000);
        assertNull(dialogMessage());

        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals("http://portal.example/pages/wifi.html", shadowOf(main).getNextStartedActivity().getStringExtra("link"));

        shadowOf(main).clickMenuItem(R.id.action_log_out);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Await.until(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PortalApi.isOnline(app));
    }

    @Test
    public void wrongPortalPasswordIsReportedAndAnEmptyAccountIsCleared() throws Exception {
        savePortalAccount("217801", "wrong", BROWSER_HEADER);
        tapPortal();
        Await.until(() -> dialogMessage() != null);
        assertEquals("密码错误,若遇到困难可向好友求助", dialogMessage());

        WifiLoginActivity login = Robolectric.buildActivity(WifiLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.wifi_login_card)).setText("");
        login.findViewById(R.id.wifi_login_submit).performClick();
        assertEquals("清除帐号成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", new PortalSettings(app).getCardPwd());
    }

    @Test
    public void aRefusedHeaderLeadsToTheAutoDetectWhichPicksAWorkingHeader() throws Exception {
        savePortalAccount("217801", "lib1111", "0");
        WifiMainActivity main = tapPortal();
        Await.until(() -> dialogMessage() != null);
        assertEquals("网络异常，可能认证出错，建议前往设置认证算法", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();

        WifiPortalHeaderSettingActivity headers = next(main, WifiPortalHeaderSettingActivity.class);
        Await.until(() -> text(headers, R.id.wifi_setting_portal_tv1).equals("可用"));
        assertEquals("不可用", text(headers, R.id.wifi_setting_portal_tv0));
        assertEquals(1, new PortalSettings(app).getSelectedFunction());
        assertTrue(PortalApi.isOnline(app));

        // the computer-login screen finds the device already online
        shadowOf(main).clickMenuItem(R.id.action_wifi_computer);
        Activity computer = next(main, ComputerHomeActivity.class);
        computer.findViewById(R.id.wifi_computer_login).performClick();
        Await.until(() -> text(computer, R.id.wifi_computer_status).equals("已认证，无需重复认证"));
    }

    @Test
    public void seekHelpShowsTheLinkAsQrAndAFriendsDeepLinkLogsThisDeviceIn() throws Exception {
        WifiMainActivity main = Robolectric.buildActivity(WifiMainActivity.class).setup().get();
        main.findViewById(R.id.wifi_main_url_create).performClick();
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent seek = shadowOf(main).getNextStartedActivity();
        String link = seek.getStringExtra("url");
        assertTrue(link, link.startsWith("http://portal.example/help?mac=a4%3A50%3A46%3A12%3A7c%3Ae1&nas_ip=172.30.16.1"));

        // the friend opens the link: Android hands it to HelpOthersActivity; the friend's own portal account logs us in
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        assertEquals(HelpOthersActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        savePortalAccount("217802", "lib2222", BROWSER_HEADER);
        HelpOthersActivity helper = Robolectric.buildActivity(HelpOthersActivity.class, view).setup().get();
        assertEquals("即将为张晓明同学认证校园网", text(helper, R.id.wifi_help_others_text));
        helper.findViewById(R.id.wifi_help_others_portal_btn).performClick();
        Await.until(() -> dialogMessage() != null);
        assertEquals("认证成功！张晓明同学已经可以上网啦，你的账号和密码不会告诉任何人的", dialogMessage());

        SeekHelpActivity help = Robolectric.buildActivity(SeekHelpActivity.class, seek).setup().get();
        ImageView qr = (ImageView) help.findViewById(R.id.wifi_seek_help_qr_code);
        Await.until(() -> qr.getDrawable() != null
                && level((ImageView) help.findViewById(R.id.wifi_seek_help_qr_code_success)) == 10000);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());

        help.findViewById(R.id.wifi_seek_help_url_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi,帮我认证下校园网吧\n" + link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void helpLinksForADeviceOffCampusOrWithoutItsParametersAreRefused() throws Exception {
        savePortalAccount("217801", "lib1111", BROWSER_HEADER);
        Uri offCampus = Uri.parse("http://portal.example/help?mac=00%3A11%3A22%3A33%3A44%3A55&nas_ip=172.30.16.1"
                + "&user_ip=10.9.9.9&ac_id=1&name=李雨桐&gender=2&user=217802&raw=x");
        HelpOthersActivity helper = Robolectric.buildActivity(HelpOthersActivity.class,
                new Intent(Intent.ACTION_VIEW, offCampus)).setup().get();
        assertEquals("匿名为她认证", text(helper, R.id.wifi_help_others_gender_text));
        helper.findViewById(R.id.wifi_help_others_portal_btn).performClick();
        Await.until(() -> dialogMessage() != null);
        assertEquals("漫游异常，李雨桐同学可能尚未连接WHUT-WLAN，或者需要重新生成求助链接", dialogMessage());

        HelpOthersActivity broken = Robolectric.buildActivity(HelpOthersActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/help?nas_ip=1"))).setup().get();
        assertTrue(broken.isFinishing());
        assertEquals("参数非法:mac为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWifiConnectRunsTheAutoLoginWhichCollectsTheAccessPointShownInTheLab() throws Exception {
        savePortalAccount("217801", "lib1111", BROWSER_HEADER);
        push(app, "{\"module\":\"all\",\"data\":{\"key\":\"auto_collect\",\"value\":\"true\",\"type\":\"boolean\"}}");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AutoPortalService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AutoPortalService.class, start).create().startCommand(0, 1);
        Await.until(() -> notification("认证成功") != null);
        assertTrue(PortalApi.isOnline(app));

        LabCollectionViewActivity lab = Robolectric.buildActivity(LabCollectionViewActivity.class).setup().get();
        TableLayout table = (TableLayout) lab.findViewById(R.id.wifi_lab_collection_table);
        Await.until(() -> {
            lab.findViewById(R.id.wifi_lab_collection_show).performClick();
            return table.getChildCount() == 2;
        });
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("c8:3a:35:0a:11:20", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("lib-3F-01", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals("217801", ((TextView) row.getChildAt(4)).getText().toString());
    }

    @Test
    public void noAutoLoginOnANetworkTheSettingsExclude() throws Exception {
        savePortalAccount("217801", "lib1111", BROWSER_HEADER);
        WifiSettingActivity settings = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.sb_wifi_teaching)).setChecked(false);
        assertEquals("仅认证WHUT-WLAN-DORM的Wifi名", text(settings, R.id.wifi_setting_ssid_limited_tip));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        connectWifi("CMCC-EDU");
        ((SwitchCompat) settings.findViewById(R.id.sb_wifi_teaching)).setChecked(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        settings.findViewById(R.id.wifi_setting_portal_shortcut).performClick();
        assertEquals(ComputerHomeActivity.class.getName(), app.getSystemService(android.content.pm.ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void theWidgetLogsInWithProgress() throws Exception {
        savePortalAccount("217801", "lib1111", BROWSER_HEADER);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Portal_4x1_WidgetProvider.class, R.layout.whutwlan_widget_portal_4x1);
        widgets.getViewFor(id).findViewById(R.id.wifi_widget_portal_button).performClick();
        ShadowLooper.idleMainLooper();
        TextView result = (TextView) widgets.getViewFor(id).findViewById(R.id.wifi_widget_portal_result);
        assertEquals("正在认证", result.getText().toString());

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WidgetPortalService.class.getName(), start.getComponent().getClassName());
        ServiceController<WidgetPortalService> service = Robolectric.buildService(WidgetPortalService.class, start)
                .create().startCommand(0, 1);
        Await.until(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        Await.until(() -> ((TextView) widgets.getViewFor(id).findViewById(R.id.wifi_widget_portal_result)).getText()
                .toString().equals("认证成功"));
        assertTrue(PortalApi.isOnline(app));
    }

    @Test
    public void eightTapsOpenTheLabWhichSavesAndClearsAPastedPortalAddress() throws Exception {
        WifiMainActivity main = Robolectric.buildActivity(WifiMainActivity.class).setup().get();
        for (int tap = 0; tap <= 8; tap++) {
            main.findViewById(R.id.wifi_main_tips).performClick();
        }
        LabMainActivity lab = next(main, LabMainActivity.class);
        lab.findViewById(R.id.wifi_lab_main_custom_portal).performClick();
        LabCustomPortalGuideActivity guide = next(lab, LabCustomPortalGuideActivity.class);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "http://172.30.16.34/srun_portal_pc.php?ac_id=1&ip=10.80.36.17"));
        guide.findViewById(R.id.wifi_lab_custom_portal_submit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("复制的认证地址有误,4个关键参数缺失3个"));

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "http://172.30.16.34/srun_portal_pc.php?ac_id=1"
                + "&ip=10.80.36.17&mac=a4:50:46:12:7c:e1&switchip=172.30.16.1&ac_id=1"));
        guide.findViewById(R.id.wifi_lab_custom_portal_submit).performClick();
        assertEquals("设置成功", text(guide, R.id.wifi_lab_custom_portal_submit));

        lab.findViewById(R.id.wifi_lab_main_custom_portal).performClick();
        LabCustomPortalDetailActivity detail = next(lab, LabCustomPortalDetailActivity.class);
        assertEquals("10.80.36.17", text(detail, R.id.wifi_lab_custom_portal_detail_ip));
        assertEquals("172.30.16.1", text(detail, R.id.wifi_lab_custom_portal_detail_switch_ip));
        detail.findViewById(R.id.wifi_lab_custom_portal_detail_delete).performClick();
        assertNull(new PortalSettings(app).load());
        lab.findViewById(R.id.wifi_lab_main_custom_portal).performClick();
        next(lab, LabCustomPortalGuideActivity.class);
    }
}
