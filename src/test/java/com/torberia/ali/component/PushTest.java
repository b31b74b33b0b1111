package com.torberia.ali.component;

import static com.torberia.Await.await;
import static com.torberia.Fixtures.push;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.torberia.Fixtures;
import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.campus_md.BusSquare;
import com.torberia.campus_md.utils.AppPreferences;
import com.torberia.umeng.push.LocalPushIntentService;
import com.torberia.umeng.push.PushCache;
import com.torberia.whutwlan.config.PortalSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Push: the receiver's routing by module and user type, the hourly local push and the popup on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String POPUP = "{\"type\":2,\"title\":\"选课提醒\",\"message\":\"本周五选课截止\","
            + "\"positive\":\"去看看\",\"task\":{\"title\":\"选课\",\"link\":\"http://campus.example/course\"}}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app, ",\"type\":\"本科生\"");
    }

    private String notified(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    @Test
    public void aPushMessageReachesTheHandlerOfItsModuleWhenItIsForTheStudentsType() {
        push(app, "{\"module\":\"all\",\"user_type\":\"研究生\",\"data\":{\"key\":\"tips\",\"value\":\"只给研究生\"}}");
        assertEquals(3, new PortalSettings(app).getTips().length);
        push(app, "{\"module\":\"all\",\"user_type\":\"本科生\",\"data\":{\"key\":\"tips\",\"value\":\"认证先连WLAN|晚上少断网\"}}");
        assertArrayEquals(new String[]{"认证先连WLAN", "晚上少断网"}, new PortalSettings(app).getTips());

        push(app, "{\"module\":\"countdown\",\"data\":{\"type\":\"select_exam\",\"title\":\"日程\",\"content\":\"考试安排已出\"}}");
        assertEquals("考试安排已出", notified(com.torberia.countdown.CountDownActivity.NOTIFICATION_SELECT_EXAM));
    }

    @Test
    public void theHourlyLocalPushRemindsOfTheWaitingMessageAndHomeShowsIt() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(3600 * 1000L, alarm.getIntervalMs());
        Intent timer = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalPushIntentService.class.getName(), timer.getComponent().getClassName());

        app.getSharedPreferences("push_cache", Context.MODE_PRIVATE).edit().putString("message", POPUP).commit();
        Robolectric.buildService(LocalPushIntentService.class, timer).create().startCommand(0, 1);
        await(() -> "本周五选课截止".equals(notified(300)));

        new AppPreferences(app).setLearned(true);
        BusSquare home = Robolectric.buildActivity(BusSquare.class).setup().get();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("去看看", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("", new PushCache(app).getCache());
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(ProgressWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://campus.example/course", page.getStringExtra("link"));
    }
}
