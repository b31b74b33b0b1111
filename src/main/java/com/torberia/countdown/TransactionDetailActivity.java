/*
 * Displays one countdown event loaded by id from CountDownDao, including a progress bar that runs
 * from its creation time to its event time. Edit opens TransactionAddActivity for a result and
 * reloads the event when it succeeds. Delete, and reminder changes on read-only events, run
 * DeleteTask or UpdateReminderTask, whose replies return through DetailHandler. resultChanged
 * records a successful edit so that leaving the screen reports RESULT_OK.
 */
package com.torberia.countdown;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.task.DeleteTask;
import com.torberia.countdown.task.UpdateReminderTask;
import com.torberia.countdown.util.DateUtils;
import com.torberia.countdown.util.ReminderUtils;
import com.torberia.countdown.view.ReminderDialog;
import com.torberia.countdown.view.TransactionProgressBar;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;

public class TransactionDetailActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Set by loadTransaction. Every click handler and handler message reads its id, so it must be
     * loaded before any of them run.
     */
    public com.torberia.countdown.model.CountdownEvent mTransaction;

    private static final long TEN_DAYS_IN_SECONDS = 10 * 24 * 60 * 60;

    private TextView titleText;
    private TextView timeText;
    private TextView placeText;
    private TextView descText;
    private TextView reminderText;

    private TransactionProgressBar progressBar;

    private ImageView reminderEditIcon;
    private ImageView editIcon;
    private ImageView deleteIcon;

    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_DELETE = 1;
    private static final int REQUEST_REMIND = 2;

    /**
     * Set only after a successful edit. Both the toolbar back button and onBackPressed then return
     * RESULT_OK.
     */
    private boolean resultChanged = false;

    private ProgressDialog progressDialog;

    private DetailHandler handler = new DetailHandler(this);


    /**
     * The id travels under "exam_id", the same key TransactionAddActivity uses when it returns its
     * result.
     */
    public static Intent start(Context context, String custom) {
        Intent result = new Intent(context, TransactionDetailActivity.class);

        result.putExtra("exam_id", custom);

        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countdown_detail);

        bindViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        findViewById(R.id.countdown_detail_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultChanged) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });

        // Without the extra only a toast is shown, and mTransaction stays null.
        if (getIntent() != null && getIntent().hasExtra("exam_id")) {
            loadTransaction(getIntent().getStringExtra("exam_id"));

        } else {
            Toast.makeText(this, "传入参数异常", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.countdown_detail_title);
        timeText = (TextView) findViewById(R.id.countdown_detail_time);
        placeText = (TextView) findViewById(R.id.countdown_detail_place);
        descText = (TextView) findViewById(R.id.countdown_detail_desc);
        reminderText = (TextView) findViewById(R.id.countdown_detail_reminder);

        progressBar = (TransactionProgressBar) findViewById(R.id.countdown_detail_progress_bar);

        editIcon = (ImageView) findViewById(R.id.countdown_detail_edit);
        deleteIcon = (ImageView) findViewById(R.id.countdown_detail_delete);
        reminderEditIcon = (ImageView) findViewById(R.id.countdown_detail_reminder_editor);

        // The reminder editor gets its listener only in loadTransaction, and only for read-only
        // events.
        editIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
    }

    private void loadTransaction(String id) {
        mTransaction = CountDownDao.getInstance(this).getById(id);

        // A read-only event cannot be edited as a whole: the edit icon and its divider are hidden,
        // and the reminder editor icon is shown and made clickable instead.
        if (mTransaction.isReadOnly()) {
            editIcon.setVisibility(View.GONE);
            findViewById(R.id.countdown_detail_edit_divider).setVisibility(View.GONE);
            reminderEditIcon.setVisibility(View.VISIBLE);
            reminderEditIcon.setOnClickListener(this);
        }

        titleText.setText(mTransaction.name);
        timeText.setText(mTransaction.time);
        placeText.setText(mTransaction.place.equals("") ? "无" : mTransaction.place);
        descText.setText(mTransaction.remark.equals("") ? "无" : mTransaction.remark);

        //设置了提醒且已经提醒过时显示“已提醒”
        if (mTransaction.reminder == 0 || !mTransaction.reminded) {
            reminderText.setText(ReminderUtils.getReminderLabel(this, mTransaction.reminder));
        } else {
            reminderText.setText("已提醒");
        }


        // All three times are in seconds: creation time and event time come from
        // DateUtils.parseTime, and the current time is milliseconds divided by 1000.
        progressBar.setTime(DateUtils.parseTime(mTransaction.createTime), DateUtils.parseTime(mTransaction.time),
                System.currentTimeMillis() / 1000, mTransaction.reminder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countdown_detail_edit:
                startActivityForResult(TransactionAddActivity.start(this, mTransaction.id), REQUEST_EDIT);
                break;
            case R.id.countdown_detail_delete:
                new AlertDialog.Builder(this)
                        .setTitle("确认删除？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressDialog = DialogUtils.createProgressDialog(TransactionDetailActivity.this, "正在删除");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                DeleteTask deleteTask = new DeleteTask
                                        (handler, TransactionDetailActivity.this,
                                                new StuInfoStore(TransactionDetailActivity.this).getStuInfo(), mTransaction);
                                deleteTask.start();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.countdown_detail_reminder_editor:
                new ReminderDialog(this, "提醒", ReminderUtils.getReminderLabels(this),
                        ReminderUtils.getReminderIndex(this, mTransaction.reminder))
                        .setOnSelectListener(new ReminderDialog.ReminderSelectListener() {
                            @Override
                            public void onSelect(int choice) {
                                updateReminder(choice);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the dialog index into the stored reminder value and does nothing if it equals the
     * current one. Otherwise the local alarm is disabled at once, and 200 ms later, on a Handler
     * for the current thread, the progress dialog appears and UpdateReminderTask starts.
     */
    private void updateReminder(int id) {
        id = getResources().getIntArray(R.array.countdown_reminder_value)[id];
        if (id != mTransaction.reminder) {
            final int fId = id;
            CountDownDao.getInstance(this).setAlarmEnabled(mTransaction.id, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog = DialogUtils.createProgressDialog(TransactionDetailActivity.this, "正在修改");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    UpdateReminderTask remindTask = new UpdateReminderTask(
                            handler, TransactionDetailActivity.this,
                            new StuInfoStore(TransactionDetailActivity.this).getStuInfo(),
                            mTransaction.id, fId);
                    remindTask.start();
                }
            }, 200);
        }
    }

    /**
     * Reloads only for REQUEST_EDIT with RESULT_OK. Editing keeps the event id, so mTransaction.id
     * can be reused for the reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT:
                    resultChanged = true;
                    loadTransaction(mTransaction.id);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * As in TransactionAddActivity, this holds the activity weakly and dismisses the progress
     * dialog before acting on any code.
     */
    private static class DetailHandler extends Handler {
        WeakReference<TransactionDetailActivity> activityRef;

        public DetailHandler(TransactionDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                TransactionDetailActivity activity = activityRef.get();
                if (activity != null) {
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    switch (msg.what) {
                        // MSG_DELETE_SUCCESS ends the screen with RESULT_OK and the deleted id.
                        // MSG_DELETE_FAIL and MSG_SET_REMINDER_FAIL show the error string in msg.obj.
                        // MSG_SET_REMINDER_SUCCESS only reloads the event from CountDownDao, so the
                        // screen shows whatever reminder the DAO then holds.
                        case CountDownActivity.MSG_DELETE_SUCCESS:
                            Toast.makeText(activity, "删除成功!", Toast.LENGTH_SHORT).show();
                            activity.setResult(RESULT_OK, activity.getIntent().putExtra("exam_id", activity.mTransaction.id));
                            activity.finish();
                            break;
                        case CountDownActivity.MSG_DELETE_FAIL:
                            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        case CountDownActivity.MSG_SET_REMINDER_SUCCESS:
                            activity.loadTransaction(activity.mTransaction.id);
                            break;
                        case CountDownActivity.MSG_SET_REMINDER_FAIL:
                            Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
