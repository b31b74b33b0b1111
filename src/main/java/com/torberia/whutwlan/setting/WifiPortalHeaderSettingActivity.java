/*
 * Lets the user choose one of five portal header functions, either by tapping a row or by running
 * an automatic check that walks through them in order. The chosen index is stored through
 * PortalSettings, and onResume marks the stored choice again. An automatic run disables the
 * controls and starts a PortalHeaderSelectThread with the shared StatusHandler. The handler turns
 * each Message into a call to updateStatus, which marks a row as checking, usable or unusable. A
 * failed row hands the check on to the next index until one succeeds or the last one fails.
 */
package com.torberia.whutwlan.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.whutwlan.config.PortalSettings;

import java.lang.ref.WeakReference;

public class WifiPortalHeaderSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * funcIds, layoutIds and textIds are parallel arrays: index i in each refers to function i.
     * Loops size the view arrays and index the other two arrays by funcIds.length, so all three
     * must stay the same length.
     */
    private static final int[] funcIds = new int[]{R.id.wifi_setting_portal_func0, R.id.wifi_setting_portal_func1, R.id.wifi_setting_portal_func2, R.id.wifi_setting_portal_func3, R.id.wifi_setting_portal_func4};
    private static final int[] layoutIds = new int[]{R.id.wifi_setting_portal_layout0, R.id.wifi_setting_portal_layout1, R.id.wifi_setting_portal_layout2, R.id.wifi_setting_portal_layout3, R.id.wifi_setting_portal_layout4};
    private static final int[] textIds = new int[]{R.id.wifi_setting_portal_tv0, R.id.wifi_setting_portal_tv1, R.id.wifi_setting_portal_tv2, R.id.wifi_setting_portal_tv3, R.id.wifi_setting_portal_tv4};
    private RadioButton[] radioButtons;
    private TextView[] statusViews;
    private LinearLayout[] layouts;
    private Button autoSelectButton;
    /**
     * Set only by the auto-select click and interrupted in onPause; it stays non-null after the
     * thread has finished.
     */
    private Thread workerThread;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting_portal_header);
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_main_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSelection();
        // 启动自动选择算法
        if (getIntent() != null && getIntent().getBooleanExtra("auto_start", false)) {
            // Reuses the button's click path so an auto-started run behaves the same as a tap. It
            // runs on every resume while the launching intent carries the extra, always after
            // refreshSelection has re-enabled the controls.
            onClick(autoSelectButton);
        }
    }

    /**
     * Must run before refreshSelection or any status update, since those methods index these
     * arrays without null checks.
     */
    private void initViews() {
        radioButtons = new RadioButton[funcIds.length];
        statusViews = new TextView[funcIds.length];
        layouts = new LinearLayout[funcIds.length];
        for (int i = 0; i < funcIds.length; i++) {
            radioButtons[i] = (RadioButton) findViewById(funcIds[i]);
            statusViews[i] = (TextView) findViewById(textIds[i]);
            layouts[i] = (LinearLayout) findViewById(layoutIds[i]);
            // Status labels stay hidden until an automatic run first marks a row.
            statusViews[i].setVisibility(View.GONE);
        }
        autoSelectButton = (Button) findViewById(R.id.wifi_setting_portal_auto_selector);
    }

    /**
     * Re-enables the controls and checks the radio for the stored function, so leaving an
     * interrupted run and coming back resets the buttons.
     */
    private void refreshSelection() {
        setSelectorEnabled(true);
        highlightRadio(new PortalSettings(this).getSelectedFunction());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only requests interruption; any messages the thread has already posted are still
        // delivered to the handler.
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_setting_portal_auto_selector:
                // Controls are disabled and row 0 is shown as checking before the thread starts,
                // so the user sees progress at once and cannot start a second run.
                setSelectorEnabled(false);
                updateStatus(0, STATUS_BUSY);
                workerThread = new PortalHeaderSelectThread(this, handler, funcIds.length);
                workerThread.start();
                break;
            default:
                // A row tap is matched to its function by its position in layoutIds.
                for (int i = 0; i < layoutIds.length; i++) {
                    if (v.getId() == layoutIds[i]) {
                        selectFunction(i);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Checks the radio first, then saves the index. Only index 4 also calls applyHeader after the
     * save.
     */
    private void selectFunction(int function) {

        highlightRadio(function);
        PortalSettings portalSettings = new PortalSettings(this);
        portalSettings.setSelectedFunction(function);
        if (function == 4) {
            portalSettings.applyHeader(this);
        }
    }

    /**
     * Clears every radio before checking one, so exactly one stays checked. Its index must be
     * within 0..4.
     */
    private void highlightRadio(int function) {
        for (int j = 0; j < radioButtons.length; j++) {
            radioButtons[j].setChecked(false);
        }
        radioButtons[function].setChecked(true);
    }

    /**
     * Switches the button between its idle and busy labels and enables or disables every row
     * together.
     */
    private void setSelectorEnabled(boolean is_enabled) {
        autoSelectButton.setText(is_enabled ? "一键挑选" : "正在挑选");
        autoSelectButton.setEnabled(is_enabled);
        for (LinearLayout layout : layouts) {
            layout.setEnabled(is_enabled);
        }
    }

    /**
     * These values double as Message.what codes. The handler treats 0..2 as statuses by range, so
     * MSG_ERR_RETURN must stay outside that range.
     */
    public static final int STATUS_BUSY = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;
    public static final int MSG_ERR_RETURN = 3;

    /**
     * Drives the visible progress of an automatic run. BUSY checks the row's radio. SUCCESS ends
     * the run. FAIL either passes the check on to the next row or, on the last row, ends the run
     * with a dialog.
     */
    private void updateStatus(int func, int status) {
        // The modulo keeps the label index inside the array; for example, func 7 would map to
        // label 2.
        TextView statusView = statusViews[func % statusViews.length];
        if (statusView.getVisibility() != View.VISIBLE) {
            statusView.setVisibility(View.VISIBLE);
        }
        switch (status) {
            case STATUS_BUSY:
                highlightRadio(func);
                statusView.setText("检测中");
                statusView.setBackgroundResource(R.drawable.wifi_setting_portal_header_busy);
                break;
            case STATUS_SUCCESS:
                setSelectorEnabled(true);
                statusView.setText("可用");
                statusView.setBackgroundResource(R.drawable.wifi_setting_portal_header_valid);
                Toast.makeText(this, "挑选成功", Toast.LENGTH_SHORT).show();
                break;
            case STATUS_FAIL:
                statusView.setText("不可用");
                statusView.setBackgroundResource(R.drawable.wifi_setting_portal_header_invalid);
                // Only the last index ends the run. The isFinishing check keeps the dialog from
                // being shown on a closing activity.
                if (func == funcIds.length - 1) {
                    setSelectorEnabled(true);
                    if (!isFinishing()) {
                        new AlertDialog.Builder(this)
                                .setTitle("抱歉")
                                .setMessage("找不到可用算法，请向我们反馈!")
                                .setPositiveButton("我知道了", null)
                                .show();

                    }
                } else {
                    // Example: FAIL for func 2 sets label 2 to unusable, then marks func 3 as
                    // checking and checks its radio.
                    updateStatus(func + 1, STATUS_BUSY);
                }
                break;

        }

    }

    private void hideStatuses() {
        for (TextView statuse : statusViews) {
            statuse.setVisibility(View.GONE);
        }
    }


    /***================================
     * 线程结束后，更新UI
     *==============================**/

    private StatusHandler handler = new StatusHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a closed
     * screen alive. Messages are dropped once the activity is gone or finishing.
     */
    static class StatusHandler extends Handler {

        private WeakReference<WifiPortalHeaderSettingActivity> activityRef;

        public StatusHandler(WifiPortalHeaderSettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                WifiPortalHeaderSettingActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    // For status codes, arg1 carries the function index and is passed to
                    // updateStatus unchanged.
                    if (msg.what >= STATUS_BUSY && msg.what <= STATUS_FAIL) {
                        activity.updateStatus(msg.arg1, msg.what);
                    } else {
                        switch (msg.what) {
                            // msg.obj is joined into the dialog text as-is. The screen then
                            // returns to its idle state with every label hidden and the stored
                            // choice checked again.
                            case MSG_ERR_RETURN:
                                if (!activity.isFinishing()) {
                                    new AlertDialog.Builder(activity)
                                            .setTitle("抱歉")
                                            .setMessage("挑选失败！当前" + msg.obj + "，请在连接校园网且未认证情况下一键挑选可用的算法")
                                            .setPositiveButton("我知道了", null)
                                            .show();

                                    activity.setSelectorEnabled(true);
                                    activity.hideStatuses();
                                    activity.refreshSelection();
                                }
                                break;
                        }

                    }
                }
            }
        }
    }

}
