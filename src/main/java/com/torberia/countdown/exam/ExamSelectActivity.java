/*
 * Lets the student pick exams to import as countdown events. On create it shows a progress dialog
 * and starts LoadExamsThread, which fills a separate list copied into the adapter and posts a result
 * to MessageHandler. The handler runs on the thread that built the activity, dismisses whichever
 * progress dialog is open, and reacts according to the message code. Submitting the chosen exams
 * runs SubmitExamsThread, which uploads them, refetches all events and stores them locally; the
 * handler then records that selection is done and finishes with RESULT_OK. An optional
 * English-class prompt starts EnglishCourseThread, whose results are prepended to the list.
 */
package com.torberia.countdown.exam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.model.ExamEntry;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.data.CountDownPrefs;
import com.torberia.countdown.util.CountdownApi;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExamSelectActivity extends BaseActivity {

    /**
     * Message codes posted by the worker threads; each code decides how handleMessage reads
     * msg.obj: a Boolean for loaded exams, a String error text for failures, and a List for
     * English results.
     */
    private static final int MSG_EXAMS_LOADED = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_SUBMIT_OK = 3;
    private static final int MSG_SUBMIT_FAILED = 4;
    private static final int MSG_ENGLISH_LOADED = 5;
    private static final int MSG_ENGLISH_FAILED = 6;

    private RecyclerView recyclerView;
    private TextView submitView;
    private TextView emptyTipsView;
    private ExamAdapter adapter;
    /**
     * Holds whichever progress dialog is showing. The handler dismisses and clears it on every
     * message, so only one is tracked at a time, and each background task must assign its own
     * dialog before it starts.
     */
    private ProgressDialog progressDialog;

    /**
     * Created while the activity is constructed, so the Handler binds to that thread's looper and
     * every message is handled there, where touching views is allowed.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Set at the start of onCreate. It is true only when the loaded student type
     * equals the fixed undergraduate label, and it is passed both to the adapter and as the
     * refresh flag of LoadExamsThread.
     */
    private boolean isUndergraduate;
    private List<ExamEntry> loadedExams = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUndergraduate = new StuInfoStore(this).getStuInfo().getType().equals("本科生");
        setContentView(R.layout.activity_countdown_exam_select);
        initViews();

        // 设置Toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));

        // 点击菜单返回 主页面
        findViewById(R.id.countdown_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new ExamAdapter(this, isUndergraduate));
        // An empty list means nothing was loaded, so the user is pointed to manual adding.
        // Otherwise at least one selected exam is required before the submit thread runs with
        // freshly loaded student info.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getItemCount() == 0) {
                    Toast.makeText(ExamSelectActivity.this, "日程页面点击+即可手动添加", Toast.LENGTH_SHORT).show();
                } else {
                    List<ExamEntry> list = adapter.getSelectedExams();
                    if (list == null || list.size() == 0) {
                        Toast.makeText(ExamSelectActivity.this, "请至少选择一门考试", Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog = DialogUtils.createProgressDialog(ExamSelectActivity.this, "正在设置");
                        progressDialog.show();
                        new SubmitExamsThread(new StuInfoStore(ExamSelectActivity.this).getStuInfo(), list).start();
                    }
                }
            }
        });

        // The loader writes into loadedExams; its contents are copied into adapter.items and
        // the adapter is told about the change when MSG_EXAMS_LOADED arrives.
        progressDialog = DialogUtils.createProgressDialog(this, "正在获取考试安排");
        progressDialog.show();
        new LoadExamsThread(this, loadedExams, isUndergraduate).start();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.countdown_exam_recycler_view);
        submitView = (TextView) findViewById(R.id.countdown_exam_submit_tv);
        emptyTipsView = (TextView) findViewById(R.id.countdown_exam_empty_tips);
    }

    /**
     * Wraps a code and payload in a message from the activity's handler; worker threads call this
     * so results are delivered on the handler's thread rather than their own.
     */
    private void notifyHandler(int what, Object obj) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; messages arriving after the activity is collected are dropped.
     */
    private static class MessageHandler extends Handler {

        // 弱引用，防止内存泄漏
        WeakReference<ExamSelectActivity> activityRef;

        public MessageHandler(ExamSelectActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                final ExamSelectActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                // Every result ends the pending task, so the dialog is closed before dispatch; a
                // branch that starts a new task then installs its own dialog.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                switch (msg.what) {
                    case MSG_EXAMS_LOADED:
                        // True only when loadExams asked for English exams and hasEnglishExams
                        // found none already present.
                        boolean needToAddEnglishSubject = (boolean) msg.obj;
                        activity.adapter.items.addAll(activity.loadedExams);
                        activity.adapter.notifyDataSetChanged();
                        if (needToAddEnglishSubject) {
                            final EditText input = new EditText(activity);
                            new AlertDialog.Builder(activity)
                                    .setTitle("为获取您的英语考试，请填写您的英语课班级,如A075")
                                    .setView(input)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty class name skips the import. Any other text
                                            // is sent as is, with the handler itself as the reply
                                            // target, so results come back as MSG_ENGLISH_LOADED
                                            // or MSG_ENGLISH_FAILED.
                                            String className = input.getText().toString();
                                            if (className.equals("")) {
                                                Toast.makeText(activity, "已跳过英语考试导入", Toast.LENGTH_SHORT).show();
                                            } else {
                                                activity.progressDialog = DialogUtils.createProgressDialog(activity, "正在获取英语考试");
                                                activity.progressDialog.show();
                                                new EnglishCourseThread(new StuInfoStore(activity).getStuInfo(), className, MessageHandler.this).start();
                                            }
                                        }
                                    }).setNegativeButton("不导入英语课考试", null)
                                    .show();
                        }
                        // Runs right after the prompt is shown, so the empty tip reflects the list
                        // before any English exams are added.
                        activity.emptyTipsView.setVisibility(activity.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case MSG_LOAD_FAILED:
                        // Without an exam list there is nothing to select, so a load failure
                        // closes the screen after showing the error text.
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        activity.finish();
                        break;
                    case MSG_SUBMIT_OK:
                        (new CountDownPrefs(activity)).setNeedSelectExam(false);
                        Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
                        activity.setResult(RESULT_OK);
                        activity.finish();
                        break;
                    case MSG_SUBMIT_FAILED:
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_ENGLISH_LOADED:
                        Toast.makeText(activity, "获取英语课成功", Toast.LENGTH_SHORT).show();
                        if (msg.obj != null) {
                            List list = (List) msg.obj;
                            // Each entry is inserted at index 0 in turn, so the received order is
                            // reversed at the top: a list [A, B] leaves B first, then A, then the
                            // earlier exams.
                            for (int i = 0; i < list.size(); i++) {
                                ((List) activity.adapter.items).add(0, list.get(i));
                            }
                            activity.adapter.notifyDataSetChanged();
                            activity.emptyTipsView.setVisibility(activity.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                        break;
                    case MSG_ENGLISH_FAILED:
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    /**
     * Loads exams into the given list in place on a background thread. A CountdownException ends
     * the run with MSG_LOAD_FAILED carrying its message; otherwise MSG_EXAMS_LOADED carries
     * whether to prompt for the English class.
     */
    private class LoadExamsThread extends Thread {

        private Context context;
        private List<ExamEntry> exams;
        private boolean refresh;

        public LoadExamsThread(Context context, List<ExamEntry> exams, boolean refresh) {
            this.context = context;
            this.exams = exams;
            this.refresh = refresh;
        }

        @Override
        public void run() {
            StuInfo stuInfo = new StuInfoStore(context).getStuInfo();

            boolean needToAddEnglishSubject;
            try {
                needToAddEnglishSubject = CountdownApi.loadExams(context, stuInfo, exams, refresh);
                if (needToAddEnglishSubject && CountdownApi.hasEnglishExams(stuInfo)) {
                    needToAddEnglishSubject = false;
                }
            } catch (CountdownException e) {
                e.printStackTrace();
                notifyHandler(MSG_LOAD_FAILED, e.getMessage());
                return;
            }

            notifyHandler(MSG_EXAMS_LOADED, needToAddEnglishSubject);
        }
    }

    /**
     * Uploads the selected exams, then refetches the full event list. A failure at either step
     * posts MSG_SUBMIT_FAILED and leaves the local store untouched; events are saved only after
     * both calls succeed.
     */
    private class SubmitExamsThread extends Thread {

        private StuInfo stuInfo;
        private List<ExamEntry> exams;

        public SubmitExamsThread(StuInfo stuInfo, List<ExamEntry> exams) {
            this.stuInfo = stuInfo;
            this.exams = exams;
        }

        @Override
        public void run() {
            List<CountdownEvent> events;
            try {
                CountdownApi.submitExams(stuInfo, exams);
                events = CountdownApi.fetchEvents(ExamSelectActivity.this, stuInfo);
            } catch (CountdownException e) {
                e.printStackTrace();
                notifyHandler(MSG_SUBMIT_FAILED, e.getMessage());
                return;
            }

            CountDownDao.getInstance(ExamSelectActivity.this).saveEvents(events);
            notifyHandler(MSG_SUBMIT_OK, "");
        }

    }

    /**
     * Static, so it has no activity reference and reports through the handler it was given instead
     * of through notifyHandler.
     */
    private static class EnglishCourseThread extends Thread {

        private StuInfo stuInfo;
        private String className;
        private Handler replyHandler;

        public EnglishCourseThread(StuInfo stuInfo, String className, Handler replyHandler) {
            this.stuInfo = stuInfo;
            this.className = className;
            this.replyHandler = replyHandler;
        }

        @Override
        public void run() {
            try {
                sendMessage(MSG_ENGLISH_LOADED, CountdownApi.fetchEnglishExams(stuInfo, className));
            } catch (CountdownException e) {
                e.printStackTrace();
                sendMessage(MSG_ENGLISH_FAILED, e.getMessage());
            }
        }

        private void sendMessage(int what, Object content) {
            Message message = replyHandler.obtainMessage();
            message.what = what;
            message.obj = content;
            replyHandler.sendMessage(message);
        }
    }

}
