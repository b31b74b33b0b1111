package com.torberia.countdown;

import com.torberia.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.SettingsPrefs;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.data.CountDownPrefs;
import com.torberia.countdown.exam.ExamSelectActivity;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.plugin.Countdown_4x1_WidgetProvider;
import com.torberia.countdown.task.CountDownNotifier;
import com.torberia.countdown.util.AnimationFactory;
import com.torberia.countdown.util.CountdownApi;
import com.torberia.countdown.util.DateUtils;
import com.torberia.countdown.view.TransactionProgressBar;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The countdown screens, widget and push against the stand-in (stubs/server/data/countdown_*.tsv). */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AnimationFactory.state = 0;
        ReflectionHelpers.setStaticField(CountDownDao.class, "instance", null);   // each test has its own database
    }

    private void login(String sno, String pwd, String type) throws Exception {
        StuInfo student = new StuInfo(new JSONObject().put("sno", sno).put("cardno", "217800").put("name", "同学")
                .put("type", type), StuInfo.MODE_WEB);
        student.setJwcPwd(pwd);
        new StuInfoStore(app).saveStuInfo(student);
        new SettingsPrefs(app).setLoggedIn(true);
    }


    /** The rows a recycler view shows, laid out. */
    private static List<View> rows(Activity screen, int id) {
        RecyclerView view = (RecyclerView) screen.findViewById(id);
        view.measure(0, 0);
        view.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < view.getChildCount(); i++) {
            rows.add(view.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names on the list's cards, top down. */
    private static List<String> names(Activity list) {
        List<String> names = new ArrayList<String>();
        for (View row : rows(list, R.id.countdown_recycler_view)) {
            names.add(text(row, R.id.countdown_item_name));
        }
        return names;
    }

    private static View card(Activity list, String name) {
        return rows(list, R.id.countdown_recycler_view).get(names(list).indexOf(name));
    }

    /** The item of a card's long-press menu with this title. */
    private static MenuItem contextItem(Activity list, String name, String title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(list);
        card(list, name).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void syncListsTheStandInsEventsPinnedFirstAndPinAndDeleteReachIt() throws Exception {
        login("0121510870101", "jwc123456", "本科生");
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        Await.until(() -> names(list).size() == 5);
        assertEquals(Arrays.asList("毕业设计开题", "校运动会", "社团招新", "数据结构考试", "英语四级考试"), names(list));
        assertEquals("已结束", text(card(list, "校运动会"), R.id.countdown_item_day));

        list.onContextItemSelected(contextItem(list, "社团招新", "置顶"));
        Await.until(() -> AnimationFactory.state == 0);
        // sync again from the toolbar's refresh button: the stand-in kept the pin
        ((Toolbar) list.findViewById(R.id.toolBar)).getMenu().findItem(R.id.action_import).getActionView().performClick();
        Await.until(() -> AnimationFactory.state == 0);
        assertEquals(Arrays.asList("社团招新", "毕业设计开题", "校运动会", "数据结构考试", "英语四级考试"), names(list));
        list.onContextItemSelected(contextItem(list, "社团招新", "取消置顶"));
        Await.until(() -> AnimationFactory.state == 0);
        assertEquals("社团招新", names(list).get(2));

        list.onContextItemSelected(contextItem(list, "校运动会", "删除"));
        Await.until(() -> AnimationFactory.state == 0);
        assertEquals(Arrays.asList("毕业设计开题", "社团招新", "数据结构考试", "英语四级考试"), names(list));
        assertEquals(null, onStandIn(new StuInfoStore(app).getStuInfo(), "校运动会"));
    }

    private static boolean dialogShown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = (TextView) dialog.findViewById(R.id.alertTitle);
            if (dialog.isShowing() && titleView != null && titleView.getText().toString().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /** A 4x1 countdown widget placed through AppWidgetManager. */
    private int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(Countdown_4x1_WidgetProvider.class,
                R.layout.countdown_widget_init_4x1);
    }

    private String widgetText(int widgetId, int viewId) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(viewId))
                .getText().toString();
    }

    /** Taps a view of the widget; returns the intent its pending intent started. */
    private Intent tapWidget(int widgetId, int viewId) {
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(viewId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Returns what the child screen set as its result to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the list's add button; returns the add screen it opens. */
    private static TransactionAddActivity add(CountDownActivity list) {
        View fab = list.findViewById(R.id.countdown_floating);
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        return Robolectric.buildActivity(TransactionAddActivity.class,
                shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void anAddedEventShowsInTheListAndOnTheWidgetItWasPickedFor() throws Exception {
        login("0121510870202", "pass2020", "本科生");
        int widget = placeWidget();
        assertTrue(widgetText(widget, R.id.countdown_plugin_init_tv).startsWith("点击设置要显示的日程"));
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class,
                tapWidget(widget, R.id.countdown_plugin_init_tv)).setup().get();
        assertTrue(dialogShown("选择一条日程"));
        Await.until(() -> names(list).contains("实验报告提交"));

        TransactionAddActivity add = add(list);
        ((EditText) add.findViewById(R.id.countdown_edit_title)).setText("材料力学小组讨论");
        ((EditText) add.findViewById(R.id.countdown_edit_place)).setText("材料楼-210");
        add.findViewById(R.id.countdown_commit_ok).performClick();
        Await.until(add::isFinishing);
        returnResult(list, add);
        assertTrue(names(list).contains("材料力学小组讨论"));

        card(list, "材料力学小组讨论").performClick();
        assertTrue(list.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals("材料力学小组讨论", widgetText(widget, R.id.countdown_plugin_name));
        assertEquals("材料楼-210", widgetText(widget, R.id.countdown_plugin_place));
    }

    /** Opens the list the way the widget's setup prompt does and picks the card with this name for the widget. */
    private void pickForWidget(int widget, String name) throws Exception {
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class,
                tapWidget(widget, R.id.countdown_plugin_init_tv)).setup().get();
        Await.until(() -> names(list).contains(name));
        card(list, name).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static CountdownEvent onStandIn(StuInfo student, String name) throws Exception {
        for (CountdownEvent event : CountdownApi.fetchEvents(null, student)) {
            if (event.name.equals(name)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void anEventFromADataUriIsEditedAndDeletedFromItsDetailOnTheWidgetAndTheStandIn() throws Exception {
        login("0121510870202", "pass2020", "本科生");
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 24 * 60 * 60;
        TransactionAddActivity add = Robolectric.buildActivity(TransactionAddActivity.class,
                new Intent(app, TransactionAddActivity.class).setData(Uri.parse(
                        "countdown://add?name=" + Uri.encode("金工实习") + "&place=" + Uri.encode("工程训练中心")
                                + "&time=" + twoDaysAgo))).setup().get();
        assertEquals("金工实习", ((EditText) add.findViewById(R.id.countdown_edit_title)).getText().toString());
        ((EditText) add.findViewById(R.id.countdown_edit_desc)).setText("穿工作服");
        add.findViewById(R.id.countdown_commit_ok).performClick();
        Await.until(add::isFinishing);

        int widget = placeWidget();
        pickForWidget(widget, "金工实习");
        assertEquals("已结束", widgetText(widget, R.id.countdown_plugin_rest_day_label));

        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class,
                tapWidget(widget, R.id.countdown_plugin_name)).setup().get();
        assertEquals("穿工作服", text(detail.getWindow().getDecorView(), R.id.countdown_detail_desc));
        detail.findViewById(R.id.countdown_detail_edit).performClick();
        TransactionAddActivity edit = Robolectric.buildActivity(TransactionAddActivity.class,
                shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals("修改日程", text(edit.getWindow().getDecorView(), R.id.countdown_dialog_title));
        ((EditText) edit.findViewById(R.id.countdown_edit_place)).setText("工程训练中心二楼");
        edit.findViewById(R.id.countdown_commit_ok).performClick();
        Await.until(edit::isFinishing);
        returnResult(detail, edit);
        assertEquals("工程训练中心二楼", text(detail.getWindow().getDecorView(), R.id.countdown_detail_place));
        assertEquals("工程训练中心二楼", widgetText(widget, R.id.countdown_plugin_place));
        assertEquals("工程训练中心二楼", onStandIn(new StuInfoStore(app).getStuInfo(), "金工实习").place);

        detail.findViewById(R.id.countdown_detail_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(detail::isFinishing);
        assertEquals(null, onStandIn(new StuInfoStore(app).getStuInfo(), "金工实习"));
        assertEquals(null, CountDownDao.getInstance(app).getById(detail.mTransaction.id));
        assertTrue(widgetText(widget, R.id.countdown_plugin_init_tv).startsWith("点击设置要显示的日程"));
    }

    @Test
    public void aReminderChosenInTheDetailIsKeptOnTheStandInAndItsAlarmNotifies() throws Exception {
        login("0121510870101", "jwc123456", "本科生");
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        Await.until(() -> names(list).contains("数据结构考试"));
        card(list, "数据结构考试").performClick();
        TransactionDetailActivity detail = Robolectric.buildActivity(TransactionDetailActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        CountdownEvent exam = detail.mTransaction;
        TransactionProgressBar progress = (TransactionProgressBar) detail.findViewById(R.id.countdown_detail_progress_bar);
        assertEquals(DateUtils.parseTime(exam.time) - DateUtils.parseTime(exam.createTime), progress.getMax());
        assertEquals(View.GONE, detail.findViewById(R.id.countdown_detail_edit).getVisibility());   // an imported exam

        detail.findViewById(R.id.countdown_detail_reminder_editor).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        TextView reminder = (TextView) detail.findViewById(R.id.countdown_detail_reminder);
        Await.until(() -> reminder.getText().toString().equals("提前1天"));
        assertEquals(24, onStandIn(new StuInfoStore(app).getStuInfo(), "数据结构考试").reminder);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName()
                    .equals(CountDownNotifier.class.getName())) {
                alarm = scheduled;
            }
        }
        assertEquals((DateUtils.parseTime(exam.time) - 24 * 60 * 60) * 1000, alarm.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(CountDownActivity.NOTIFICATION_REMINDER);
        assertEquals("数据结构考试", shadowOf(notification).getContentTitle());
        assertTrue(CountDownDao.getInstance(app).getById(exam.id).reminded);
    }

    @Test
    public void theExamActionImportsTheChosenTermAndEnglishExamsAsEvents() throws Exception {
        login("0121510870202", "pass2020", "本科生");
        Intent exam = new Intent("com.torberia.bus.action.EXAM");
        assertEquals(CountDownActivity.class.getName(),
                app.getPackageManager().resolveActivity(exam, 0).activityInfo.name);
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class, exam).setup().get();
        assertEquals("点击右上角导入考试安排", text(list.getWindow().getDecorView(), R.id.countdown_main_top_view));
        shadowOf(list).clickMenuItem(R.id.action_exam_select);
        ExamSelectActivity select = Robolectric.buildActivity(ExamSelectActivity.class,
                shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
        Await.until(() -> dialogShown("为获取您的英语考试，请填写您的英语课班级,如A075"));
        AlertDialog englishClass = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) englishClass.findViewById(R.id.custom)).getChildAt(0)).setText("A075");
        englishClass.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> rows(select, R.id.countdown_exam_recycler_view).size() == 3);

        List<View> exams = rows(select, R.id.countdown_exam_recycler_view);
        assertEquals("大学英语（三）", text(exams.get(0), R.id.countdown_exam_item_name));
        assertEquals("线性代数", text(exams.get(2), R.id.countdown_exam_item_name));
        exams.get(0).performClick();
        exams.get(2).performClick();
        select.findViewById(R.id.countdown_exam_submit_tv).performClick();
        Await.until(select::isFinishing);
        returnResult(list, select);
        assertTrue(names(list).containsAll(Arrays.asList("大学英语（三）考试", "线性代数考试")));
        assertTrue(!names(list).contains("材料力学考试"));
    }

    @Test
    public void aPushedRefreshSyncsTheShownListAndAnExamPushOpensTheImport() throws Exception {
        login("1049721600303", "grad3030", "研究生");
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        Await.until(() -> names(list).contains("论文中期检查"));
        CountdownEvent elsewhere = new CountdownEvent();   // added on another device
        elsewhere.name = "开题答辩";
        elsewhere.time = DateUtils.formatTime(System.currentTimeMillis() / 1000 + 30 * 24 * 60 * 60);
        CountdownApi.saveEvent(new StuInfoStore(app).getStuInfo(), elsewhere);

        push("{\"type\":\"refresh\",\"title\":\"日程\",\"content\":\"你的日程已更新\"}");
        Await.until(() -> names(list).contains("开题答辩"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("你的日程已更新", shadowOf(shadowOf(notifications)
                .getNotification(CountDownActivity.NOTIFICATION_NEED_REFRESH)).getContentText());

        push("{\"type\":\"select_exam\",\"title\":\"考试安排\",\"content\":\"本学期考试安排已发布\"}");
        Notification selectExam = shadowOf(notifications).getNotification(CountDownActivity.NOTIFICATION_SELECT_EXAM);
        CountDownActivity opened = Robolectric.buildActivity(CountDownActivity.class,
                shadowOf(selectExam.contentIntent).getSavedIntent()).setup().get();
        assertEquals(ExamSelectActivity.class.getName(),
                shadowOf(opened).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A push message of the countdown module, delivered as the push SDK hands it to MyMessageReceiver. */
    private void push(String data) {
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("msgid", "1").putExtra("title", "日程")
                .putExtra("content", "{\"module\":\"countdown\",\"user_type\":\"研究生\",\"data\":" + data + "}"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        login("0121510870202", "pass2020", "本科生");
        TransactionAddActivity add = add(Robolectric.buildActivity(CountDownActivity.class).setup().get());
        ((EditText) add.findViewById(R.id.countdown_edit_place)).setText("材料楼");
        add.findViewById(R.id.countdown_commit_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.findViewById(R.id.countdown_edit_title).hasFocus());
        assertEquals(null, add.mProgressDialog);
        assertTrue(!add.isFinishing());
    }

    @Test
    public void aWrongPasswordFailsTheSyncAndTheExamImport() throws Exception {
        login("0121510870101", "wrong", "本科生");
        CountDownActivity list = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("同步失败,学号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(names(list).isEmpty());
        assertTrue(new CountDownPrefs(app).isNeedSync());

        shadowOf(list).clickMenuItem(R.id.action_exam_select);
        ExamSelectActivity select = Robolectric.buildActivity(ExamSelectActivity.class,
                shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
        Await.until(select::isFinishing);
        assertEquals("学号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
