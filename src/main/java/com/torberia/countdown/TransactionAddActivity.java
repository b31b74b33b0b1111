/*
 * Provides a form for creating a new countdown event or editing an existing one. onCreate loads
 * the event by its "id" extra through CountDownDao, or starts a blank CountdownEvent, then lets
 * non-empty URL query parameters override its fields. The date and time pickers write into one
 * shared Calendar, and the reminder dialog writes straight into the event. On confirm,
 * saveTransaction compares the form with the event and starts an AddTransactionTask only if
 * something changed. The task's reply comes back through AddHandler, which stores the event
 * locally, refreshes the widget and finishes with the event id.
 */
package com.torberia.countdown;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.task.AddTransactionTask;
import com.torberia.countdown.util.DateUtils;
import com.torberia.countdown.util.ReminderUtils;
import com.torberia.countdown.plugin.Countdown_4x1_WidgetProvider;
import com.torberia.countdown.view.ReminderDialog;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TransactionAddActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * onCreate always leaves this non-null. Throughout the class an empty id marks an event that
     * has not been created yet.
     */
    private CountdownEvent transaction = null;

    /**
     * Shown while AddTransactionTask runs. AddHandler dismisses it and sets it back to null on any
     * message, whatever its code.
     */
    public ProgressDialog mProgressDialog;
    /**
     * Single holder of the chosen moment. Each picker changes only its own fields, and
     * saveTransaction turns the whole value into seconds.
     */
    private Calendar calendar;

    private TextView dateText; //日期
    private TextView timeText; //时间
    private TextView reminderText; //提醒

    private EditText emptyEdit; //位置保留，使一些view不获取焦点

    private EditText titleEdit;

    private EditText placeEdit;

    private EditText descEdit;

    private TextView confirmText;

    private TextView cancelText;

    private ScrollView scrollView;

    private AddHandler handler = new AddHandler(this);

    private boolean dateChanged = false;
    /**
     * Sticky: saveTransaction recomputes it only while it is still false. After one change has
     * been detected, every later confirm in the same session counts as a content change.
     */
    private boolean contentChanged = false;
    /**
     * Set only by the reminder dialog. For an existing event this alone is enough to trigger a
     * save.
     */
    private boolean reminderChanged = false;

    private static final int colorAccent = Color.parseColor("#28AF8A");
    private static final int colorInactive = Color.parseColor("#5F5F5F");


    /**
     * An empty or missing id makes onCreate treat the screen as adding a new event.
     */
    public static Intent start(Context context, String id) {
        Intent intent = new Intent(context, TransactionAddActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown_dialog);

        // A missing extra becomes "" so the equals check cannot throw. getIntent is overridden and
        // never returns null.
        String id = getIntent().getStringExtra("id");
        if (id == null) {
            id = "";
        }
        if (!id.equals("")) {
            transaction = CountDownDao.getInstance(this).getById(id);
        }
        // Also covers an id the DAO returns null for, so an unknown id falls back to a blank new
        // event.
        if (transaction == null) transaction = new CountdownEvent();

        //通过url传入参数
        Uri data = getIntent().getData();
        // Each URL parameter replaces the loaded value only when it is present and non-empty.
        // Absent or blank parameters keep the existing values.
        if (data != null) {
            String name = data.getQueryParameter("name");
            if (name != null && !name.equals("")) {
                transaction.name = name;
            }
            String place = data.getQueryParameter("place");
            if (place != null && !place.equals("")) {
                transaction.place = place;
            }
            String remark = data.getQueryParameter("remark");
            if (remark != null && !remark.equals("")) {
                transaction.remark = remark;
            }
            String date = data.getQueryParameter("time");
            if (date != null && !date.equals("")) {
                // "time" must be numeric and is passed to the same DateUtils.formatTime used with
                // seconds in saveTransaction. Long.valueOf throws on text such as "abc", and the
                // catch then keeps the old time.
                try {
                    long longTime = Long.valueOf(date);
                    transaction.time = DateUtils.formatTime(longTime);
                } catch (Exception ignored) {
                }
            }
        }
        bindViews();
    }

    private void bindViews() {
        TextView title = (TextView) findViewById(R.id.countdown_dialog_title);
        // An empty id means a new event, which selects the "add" heading; otherwise the "modify"
        // heading is used.
        if (transaction.id.equals("")) title.setText("添加新的日程");
        else title.setText("修改日程");

        scrollView = (ScrollView) findViewById(R.id.countdown_scroll_view);
        emptyEdit = (EditText) findViewById(R.id.countdown_dialog_empty_edt);
        dateText = (TextView) findViewById(R.id.countdown_edit_date);
        titleEdit = (EditText) findViewById(R.id.countdown_edit_title);
        placeEdit = (EditText) findViewById(R.id.countdown_edit_place);
        descEdit = (EditText) findViewById(R.id.countdown_edit_desc);
        timeText = (TextView) findViewById(R.id.countdown_edit_time);
        reminderText = (TextView) findViewById(R.id.countdown_edit_reminder);
        confirmText = (TextView) findViewById(R.id.countdown_commit_ok);
        cancelText = (TextView) findViewById(R.id.countdown_commit_cancel);

        titleEdit.setOnFocusChangeListener(this);
        placeEdit.setOnFocusChangeListener(this);
        descEdit.setOnFocusChangeListener(this);

        titleEdit.setText(transaction.name);
        placeEdit.setText(transaction.place);
        descEdit.setText(transaction.remark);

        //得到日程的时间
        Date date;
        // An event with no time starts at the current moment. Otherwise parseTime yields seconds,
        // and multiplying by 1000L in long arithmetic gives the milliseconds Date expects without
        // int overflow.
        if (transaction.time.equals("")) date = new Date();
        else date = new Date(DateUtils.parseTime(transaction.time) * 1000L);

        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Zeroes the seconds so the shown time always ends in :00, for example 14:05:37 becomes
        // 14:05:00. Leftover milliseconds are dropped later by the division by 1000 in
        // saveTransaction.
        calendar.set(Calendar.SECOND, 0);
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        timeText.setText(new SimpleDateFormat("HH:mm:ss").format(calendar.getTime()));
        reminderText.setText(ReminderUtils.getReminderLabel(this, transaction.reminder));

        findViewById(R.id.countdown_choose_date).setOnClickListener(this);
        findViewById(R.id.countdown_choose_time).setOnClickListener(this);
        findViewById(R.id.countdown_choose_reminder).setOnClickListener(this);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }


    /**
     * An empty title only scrolls to the top and focuses the title field, and a missing login only
     * shows a toast; in neither case is anything saved. Otherwise the form is compared with the
     * event, and any difference is copied into the event and submitted.
     */
    private void saveTransaction() {
        String title = titleEdit.getText().toString();
        if (title.equals("")) {
            scrollView.smoothScrollTo(0, 0);
            titleEdit.requestFocus();
        } else {
            String place = placeEdit.getText().toString();
            String desc = descEdit.getText().toString();
            StuInfo stuInfo = new StuInfoStore(this).getStuInfo();
            if (stuInfo == null) {
                Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            } else {
                //更改的内容
                String date = DateUtils.formatTime(calendar.getTimeInMillis() / 1000);
                if (!contentChanged) {
                    if (!transaction.name.equals(title) || !transaction.time.equals(date)
                            || !transaction.place.equals(place) || !transaction.remark.equals(desc))
                        contentChanged = true;
                    else contentChanged = false;
                }


                // A new event is submitted only when its content changed. A change to the reminder
                // alone counts only for an event that already has an id.
                if (contentChanged || (reminderChanged && !transaction.id.equals(""))) {
                    //如果修改了闹钟的时间，删除原来的闹钟
                    if (reminderChanged && !transaction.id.equals("")) {
                        CountDownDao.getInstance(this).setAlarmEnabled(transaction.id, false);
                    }

                    // The form values are written into the same event object the task receives, so
                    // the task and AddHandler both see the edited fields.
                    transaction.name = title;
                    transaction.place = place;
                    transaction.time = date;
                    transaction.remark = desc;

                    mProgressDialog = DialogUtils.createProgressDialog(TransactionAddActivity.this, "正在添加日程");
                    mProgressDialog.show();
                    //创建或者修改；内容未改而只改了提醒时最后一个参数为true
                    AddTransactionTask task = new AddTransactionTask(handler, this, stuInfo, transaction,
                            !contentChanged && reminderChanged
                    );
                    task.start();
                } else {
                    Toast.makeText(getApplicationContext(), "未做任何更改", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Moving focus to the placeholder field takes it away from any focused text field, so
        // onFocusChange greys that field's label before a picker or dialog opens.
        emptyEdit.requestFocus();
        switch (view.getId()) {
            case R.id.countdown_choose_date:
                showDatePicker();
                break;
            case R.id.countdown_choose_time:
                showTimePicker();
                break;
            case R.id.countdown_choose_reminder:
                ReminderDialog reminderDialog;
                reminderDialog = new ReminderDialog(this, "提醒", ReminderUtils.getReminderLabels(this),
                        ReminderUtils.getReminderIndex(this, transaction.reminder));
                reminderDialog.setOnSelectListener(new ReminderDialog.ReminderSelectListener() {
                    @Override
                    public void onSelect(int choice) {
                        reminderChanged = true;
                        // The dialog reports an index. The stored value comes from
                        // countdown_reminder_value, and the label comes from ReminderUtils at that
                        // same index, so the two arrays must stay in the same order.
                        transaction.reminder = getResources().getIntArray(R.array.countdown_reminder_value)[choice];
                        reminderText.setText(ReminderUtils.getReminderLabels(TransactionAddActivity.this)[choice]);
                    }
                });
                reminderDialog.show();
                break;
            case R.id.countdown_commit_ok:
                saveTransaction();
                break;
            case R.id.countdown_commit_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }

    }

    /**
     * Opens at the calendar's current date and allows years from the calendar's year to three
     * years later. Choosing a date sets only year, month and day, so a separately picked time is
     * kept.
     */
    private void showDatePicker() {
        Log.e("showDatePicker", "|");
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 3);
        datePickerDialog.setCloseOnSingleTapDay(false);
        datePickerDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Opens at the calendar's hour and minute and sets only those two fields, so the seconds stay
     * at the 0 set in bindViews.
     */
    private void showTimePicker() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        timeText.setText(new SimpleDateFormat("HH:mm:ss").format(calendar.getTime()));
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true, true);
        timePickerDialog.setCloseOnSingleTapMinute(false);
        timePickerDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Shows the label of the focused text field in the accent colour and returns it to grey when
     * focus leaves.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.countdown_edit_title:
                ((TextView) findViewById(R.id.countdown_tv_title)).setTextColor
                        (hasFocus ? colorAccent : colorInactive);
                break;
            case R.id.countdown_edit_place:
                ((TextView) findViewById(R.id.countdown_tv_place)).setTextColor
                        (hasFocus ? colorAccent : colorInactive);
                break;
            case R.id.countdown_edit_desc:
                ((TextView) findViewById(R.id.countdown_tv_desc)).setTextColor
                        (hasFocus ? colorAccent : colorInactive);
                break;
        }
    }

    /**
     * Only the discard confirmation calls this, and always with false.
     */
    private void finishWithResult(boolean result) {
        if (result) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking only when both title and place are empty. Text in the description
        // alone does not bring up the confirmation.
        if (titleEdit.getText().toString().equals("")
                && placeEdit.getText().toString().equals("")) super.onBackPressed();
        else {
            new AlertDialog.Builder(this)
                    .setMessage("结束编辑而不保存？")
                    .setPositiveButton("结束", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithResult(false);
                        }
                    })
                    .setNegativeButton("继续编辑", null)
                    .show();
        }
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (intent == null) {
            return new Intent();
        }
        return intent;
    }

    /**
     * Created in a field initializer, so it runs on the thread that built the activity. Because it
     * holds the activity only through a WeakReference, messages that arrive after the activity has
     * been collected are ignored.
     */
    private static class AddHandler extends Handler {
        private WeakReference<TransactionAddActivity> activityRef;

        public AddHandler(TransactionAddActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                TransactionAddActivity activity = activityRef.get();
                if (activity != null) {
                    if (activity.mProgressDialog != null) {
                        activity.mProgressDialog.dismiss();
                        activity.mProgressDialog = null;
                    }
                    switch (msg.what) {
                        // MSG_ADD_SUCCESS carries the saved CountdownEvent. A true result from
                        // insertOrUpdate selects the "added" toast and false the "modified" toast.
                        case CountDownActivity.MSG_ADD_SUCCESS:
                            CountdownEvent event = (CountdownEvent) msg.obj;
                            if (CountDownDao.getInstance(activity).insertOrUpdate(event)) {
                                Toast.makeText(activity, "添加日程成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "修改日程成功！", Toast.LENGTH_SHORT).show();
                            }
                            //更新widget
                            activity.sendBroadcast(Countdown_4x1_WidgetProvider.createUpdateIntent(activity));
                            //返回日程的id
                            activity.setResult(RESULT_OK, activity.getIntent().putExtra("exam_id", event.id));
                            activity.finish();
                            break;
                        case CountDownActivity.MSG_ADD_FAIL:
                            // MSG_ADD_FAIL carries an error message. The activity stays open with the
                            // form intact, and because contentChanged stays true, confirming again
                            // resubmits.
                            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }
    }
}
