/*
 * Drives the campus Wi-Fi portal screen: it shows saved usage stats, authenticates on a background
 * thread when the big button is tapped, and builds help links to open or send by SMS. Worker
 * threads never touch views; they post MSG_* messages to WifiMainHandler, which holds the activity
 * weakly and dispatches on the main thread. The static animating flag ties the tap handler, the
 * wave listener and handleAuthResult together: it is set when a login starts and cleared when its
 * result arrives. Clearing it also stops the looping waves at their next repeat.
 */
package com.torberia.whutwlan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.bus.commen.DialogUtils;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.countdown.view.AnimTextView;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.whutwlan.bean.AuthParams;
import com.torberia.whutwlan.portal.PortalApi;
import com.torberia.whutwlan.config.PortalSettings;
import com.torberia.whutwlan.collect.WifiCollector;
import com.torberia.whutwlan.computer.ComputerHomeActivity;
import com.torberia.whutwlan.lab.LabMainActivity;
import com.torberia.whutwlan.setting.WifiPortalHeaderSettingActivity;
import com.torberia.whutwlan.setting.WifiSettingActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WifiMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes shared by the worker threads and WifiMainHandler; each value selects one
     * branch in handleMessage.
     */
    private static final int
            MSG_WAVE = 1,
            MSG_AUTH_RESULT = 2,
            MSG_SEEK_HELP = 3,
            MSG_SMS = 4,
            MSG_ERROR = 5,
            MSG_TIP = 6;
    /**
     * The literal [url] marker is replaced with the generated help link before the text goes into
     * the SMS draft.
     */
    private static final String SMS_TEMPLATE = "Hi,help me connect WHUT-WIFI\n" +
            "[url]";
    /**
     * Milliseconds before the second wave view starts; with 1000 ms cycles, the two rings pulse
     * half a cycle apart.
     */
    private static final int ANIM_DELAY = 500;
    private AuthParams wifiHelper = null;
    /**
     * Static, so every instance shares it, and the static waveAnimListener can read it; true from
     * a portal tap until the matching MSG_AUTH_RESULT is handled.
     */
    private static boolean animating = false;
    /**
     * Taken from the portal button's image; its level from 0 to 10000 sets how much of the image
     * is drawn, and animateLevel drives it.
     */
    private ClipDrawable levelDrawable;
    private ImageView portalButton;
    private View waveBg1, waveBg2;
    private TextView stuNameText, usedCostText, usedByteText, usedWhenText, urlCreateText,
            urlSmsText, portalText, managerFeeText;
    private AnimTextView tipsView;
    /**
     * Built during construction, so it is bound to the main thread's Looper; its weak reference
     * lets a finished activity be collected despite pending messages.
     */
    private WifiMainHandler handler = new WifiMainHandler(this);
    private Thread tipsThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_main);
        bindViews();
        //设置toolbar为app的actionbar。
        setSupportActionBar((Toolbar) findViewById(R.id.toolBar));
        findViewById(R.id.wifi_main_back_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiMainActivity.this.finish();
            }
        });
        // The cast requires the button image in the layout to be a ClipDrawable; any other
        // drawable type throws ClassCastException here.
        levelDrawable = (ClipDrawable) portalButton.getDrawable();
        refreshStats();
        portalButton.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        // The thread reads its tips once in its constructor and then posts MSG_TIP messages;
        // onDestroy interrupts it to end the loop.
        tipsThread = new TipsRotateThread(handler, this);
        tipsThread.start();
        PortalSettings settings = new PortalSettings(this);
        // Shown only while no 4x1 widget is recorded; the counter is raised before each toast, so
        // once it reaches 10 no further hint appears.
        if (!settings.hasWidget4x1() && settings.getWidgetTipCount() < 10) {
            int visitCount = settings.getWidgetTipCount() + 1;
            settings.setWidgetTipCount(visitCount);
            if (settings.hasWidget1x1()) {
                Toast.makeText(this, "桌面插件1X1的用着不爽？试试4X1的吧~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "快去添加桌面插件吧~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt wakes the thread from Thread.sleep, and the resulting InterruptedException
        // breaks its rotation loop.
        if (tipsThread != null) {
            tipsThread.interrupt();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wifi_portal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_login:
                startActivity(new Intent(this, WifiLoginActivity.class));
                break;
            case R.id.action_wifi_setting:
                startActivity(new Intent(this, WifiSettingActivity.class));
                break;
            case R.id.action_wifi_computer:
                startActivity(new Intent(this, ComputerHomeActivity.class));
                break;
            case R.id.action_help:
                // The help page is passed to ProgressWebviewActivity under the "link" extra.
                Intent intent = new Intent(this, ProgressWebviewActivity.class);
                intent.putExtra("link", "http://portal.example/pages/wifi.html");
                startActivity(intent);
                break;
            case R.id.action_log_out:
                // Declared final so the dialog callback can read the stored card number and
                // password when the user confirms.
                final PortalSettings settings = new PortalSettings(this);
                new AlertDialog.Builder(this).setTitle("注销").setMessage("注销后将断开网络，需要重新认证校园网")
                        .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = "http://172.30.16.34/include/auth_action.php";
                                // Both credentials go through Uri.encode, so characters such as &
                                // or = cannot split the form body; ajax=1 is sent as well.
                                String params = "action=logout&username=" + Uri.encode(settings.getCardNo()) + "&password=" + Uri.encode(settings.getCardPwd())
                                        + "&ajax=1";
                                FileDownloader help = new FileDownloader(url, params);
                                // Results are reported through showToast, which posts to the UI
                                // thread with runOnUiThread, so these callbacks work on whichever
                                // thread FileDownloader uses.
                                help.execute(new FileDownloader.ResponseListener() {
                                    @Override
                                    public void onSuccess(int code, String response) {
                                        Log.d("wt_whutwlan", "logout_action" + response);
                                        // Success is judged only by the response containing the
                                        // network-disconnected phrase; any other body, including
                                        // an unexpected page, is reported as failure.
                                        if (response.contains("网络已断开")) {
                                            showToast("注销成功");
                                        } else {
                                            showToast("注销失败");
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code, int errorType, String errorMsg) {
                                        showToast(errorMsg);
                                    }
                                });
                            }
                        }).setNegativeButton("取消", null).show();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 在app运行时弹出Toast
     *
     * @param toastText 显示的文本内容
     */
    private void showToast(final String toastText) {
        // Skipped while the activity is finishing; the application context keeps the toast from
        // holding this activity.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void bindViews() {
        portalButton = (ImageView) findViewById(R.id.wifi_main_portal_button);
        portalText = (TextView) findViewById(R.id.wifi_main_portal_tv);
        waveBg1 = findViewById(R.id.wifi_main_wave_bg1);
        waveBg2 = findViewById(R.id.wifi_main_wave_bg2);
        stuNameText = (TextView) findViewById(R.id.wifi_main_stu_name);
        usedCostText = (TextView) findViewById(R.id.wifi_main_used_cost);
        usedByteText = (TextView) findViewById(R.id.wifi_main_used_byte);
        usedWhenText = (TextView) findViewById(R.id.wifi_main_used_when);
        urlCreateText = (TextView) findViewById(R.id.wifi_main_url_create);
        urlSmsText = (TextView) findViewById(R.id.wifi_main_url_sms);
        tipsView = (AnimTextView) findViewById(R.id.wifi_main_tips);
        managerFeeText = (TextView) findViewById(R.id.wifi_main_manager_fee);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched back on by the next call.
        managerFeeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        managerFeeText.getPaint().setAntiAlias(true);
        portalButton.setOnClickListener(this);
        urlCreateText.setOnClickListener(this);
        urlSmsText.setOnClickListener(this);
        // The student name is read from StuInfoStore once, so this label does not follow later
        // changes to that store.
        stuNameText.setText(new StuInfoStore(this).getStuInfo().getName() + "同学:");
    }

    /**
     * Tap thresholds for the tips view: from a tapCount of 3 a countdown toast appears, and at 8
     * the lab screen opens.
     */
    private final int hintThreshold = 3, labThreshold = 8;
    private long lastTapTime;
    private int tapCount;
    private Toast toast = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_main_help:
                DialogUtils.createMessageDialog(this, getResources().getString(R.string.wifi_help_main)).show();
                break;
            case R.id.wifi_main_url_create:
                // Asks for a help link for the signed-in student's card number off the UI thread;
                // MSG_SEEK_HELP makes the handler open SeekHelpActivity with it.
                new AuthRequestThread(handler, this, MSG_SEEK_HELP,
                        new StuInfoStore(this).getStuInfo().getCardno()).start();
                break;
            case R.id.wifi_main_portal_button:
                // Authentication needs Wi-Fi and both stored credentials; a missing credential
                // sends the user to WifiLoginActivity instead of starting a request.
                if (!FileDownloader.isWifiConnected(this)) {
                    Toast.makeText(this, "未连接wifi", Toast.LENGTH_SHORT).show();
                    break;
                }
                PortalSettings settings = new PortalSettings(this);
                if (settings.getCardNo().equals("") || settings.getCardPwd().equals("")) {
                    startActivity(new Intent(this, WifiLoginActivity.class));
                    break;
                }
                // Guards against repeated taps: hidePortalButton makes the label invisible and
                // disables the button, so further taps do nothing until showPortalButton runs.
                if (!animating && portalText.getVisibility() == View.VISIBLE) {
                    animating = true;
                    hidePortalButton();
                    waveBg1.startAnimation(createWaveAnimation());
                    // The second ring starts through the handler ANIM_DELAY ms later, so the two
                    // waves alternate.
                    handler.sendEmptyMessageDelayed(MSG_WAVE, ANIM_DELAY);
                    // The network call runs off the UI thread; a CountdownException's message is
                    // posted as MSG_AUTH_RESULT just like a normal result, so handleAuthResult
                    // also runs on that path.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                PortalSettings settings = new PortalSettings(WifiMainActivity.this);
                                String result = PortalApi.authenticate(PortalApi.buildAuthRequest(
                                        false, WifiMainActivity.this,
                                        settings.getCardNo(), settings.getCardPwd()));
                                postMessage(MSG_AUTH_RESULT, result, handler);
                            } catch (CountdownException e) {
                                postMessage(MSG_AUTH_RESULT, e.getMessage(), handler);
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            case R.id.wifi_main_url_sms:
                // Same request as the create-link option, but tagged MSG_SMS, so the handler puts
                // the link into an SMS draft instead.
                new AuthRequestThread(handler, this, MSG_SMS,
                        new StuInfoStore(this).getStuInfo().getCardno()).start();
                break;
            case R.id.wifi_main_tips:
                // A tap less than 2000 ms after the previous one raises tapCount, and a slower tap
                // resets it to 0; the first tap starts at 0. So in a fast burst the fourth tap
                // reaches 3 and shows "5 more", and the ninth reaches 8 and opens the lab.
                if (System.currentTimeMillis() - lastTapTime < 2000) {
                    tapCount++;
                    // Cancelling the previous toast stops countdown messages from queueing behind
                    // each other.
                    if (toast != null) {
                        toast.cancel();
                    }
                    if (tapCount == labThreshold) {
                        startActivity(new Intent(this, LabMainActivity.class));
                        tapCount = 0;
                    } else if (tapCount >= hintThreshold) {
                        toast = Toast.makeText(this, "再点" + (labThreshold - tapCount) + "次进入实验室", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    tapCount = 0;
                }
                lastTapTime = System.currentTimeMillis();
                break;
            case R.id.wifi_main_manager_fee:
                startActivity(ProgressWebviewActivity.getLaunch(this,"校园网自服务","http://selfaaa.whut.edu.cn/"));
        }
    }

    /**
     * 更新统计信息(已使用时间、流量、费用等)
     */
    private void refreshStats() {
        // Cached usage strings come from PortalSettings: exactly "0分" or "0M" is shown grey
        // (#999999) and anything else blue. With no stored stats time, the current time is shown
        // struck through instead.
        PortalSettings portalSettings = new PortalSettings(this);
        String usedCost = portalSettings.getUsedCost();
        usedCostText.setText(usedCost);
        if (usedCost.equals("0分")) {
            usedCostText.setTextColor(Color.parseColor("#999999"));
        } else {
            usedCostText.setTextColor(Color.parseColor("#03AAF5"));
        }
        String usedByte = portalSettings.getUsedByte();
        usedByteText.setText(usedByte);
        if (usedByte.equals("0M")) {
            usedByteText.setTextColor(Color.parseColor("#999999"));
        } else {
            usedByteText.setTextColor(Color.parseColor("#03AAF5"));
        }
        String cdt = portalSettings.getStatsTime();
        if (cdt.equals("")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String d = simpleDateFormat.format(new Date());
            usedWhenText.setText("截止至" + d);
            usedWhenText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            usedWhenText.setText("截止至" + cdt);
            // Resetting flags to 0 removes a strike-through left by an earlier call, since the
            // same TextView is reused across refreshes.
            usedWhenText.getPaint().setFlags(0);
        }
    }

    /**
     * Each 1000 ms cycle scales the view from 1x to 3x about its centre while fading from opaque
     * to transparent, repeating until waveAnimListener cancels it.
     */
    private static Animation createWaveAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setAnimationListener(waveAnimListener);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        alphaAnimation.setAnimationListener(waveAnimListener);
        alphaAnimation.setStartOffset(0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }

    /**
     * 隐藏连接校园网按钮。
     */
    private void hidePortalButton() {
        // Shrinks the label to nothing over 500 ms and disables the button; showPortalButton
        // reverses both.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        portalText.setAnimation(scaleAnimation);
        portalText.setVisibility(View.INVISIBLE);
        portalButton.setEnabled(false);
    }

    /**
     * 显示连接校园网按钮。
     */
    private void showPortalButton() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        portalText.setAnimation(scaleAnimation);
        portalText.setVisibility(View.VISIBLE);
        portalButton.setEnabled(true);
    }

    /**
     * Shared by every wave animation; only onAnimationRepeat acts, cancelling the animation at its
     * next repeat once animating is false, so the rings stop within about one cycle of a result.
     */
    private static Animation.AnimationListener waveAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Log.e("animation", "onAnimationRepeat");
            if (!animating) {
                animation.cancel();
            }
        }
    };

    /**
     * Tips are fetched once in the constructor; with null or fewer than two tips, run returns at
     * once and nothing rotates.
     */
    private static class TipsRotateThread extends Thread {
        private Context context;
        private Handler handler;
        private String[] tips;

        public TipsRotateThread(Handler handler, Context context) {
            super();
            this.handler = handler;
            this.context = context;
            PortalSettings settings = new PortalSettings(context);
            tips = settings.getTips();
        }

        @Override
        public void run() {
            super.run();
            if (tips != null && tips.length > 1) {
                // Starts at index 1, since index 0 is presumably already on screen, and wraps
                // after the last tip; for example, with 3 tips it posts 1, 2, 0, 1, … every 3000
                // ms.
                int index = 1;
                while (true) {
                    try {
                        Thread.sleep(3000);
                        postMessage(MSG_TIP, tips[index], handler);
                        index++;
                        if (index >= tips.length) {
                            index = 0;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        }
    }

    /**
     * Static so the static nested threads can use it; the code travels in what and the payload in
     * obj.
     */
    private static void postMessage(int msgType, Object msg, Handler handler) {
        Message message = handler.obtainMessage();
        message.what = msgType;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * 执行动画，使进度条等级从1增长到10000。
     */
    private void animateLevel() {
        // Over one second the level rises from 1 to 10000, revealing the whole button image as the
        // success display.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 10000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                levelDrawable.setLevel((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(1000);
        valueAnimator.start();
    }

    /**
     * 处理校园网认证结果文本
     *
     * @param result 校园网认证结果文本
     */
    private void handleAuthResult(String result) {
        // Exact known texts map to tags 0–3, and anything else gets -1 and falls through to
        // substring checks; animating is cleared first, so the waves stop for every outcome.
        int result_tag = 0;
        animating = false;
        switch (result) {
            case "网络畅通":
                result_tag = 0;
                break;
            case "密码错误":
                result_tag = 1;
                break;
            case "用户名错误":
                result_tag = 2;
                break;
            case "校园网未设置":
                result_tag = 3;
                break;
            default:
                result_tag = -1;
                break;
        }
        // Tag 0 only plays the level animation; it neither calls refreshStats nor shows the button
        // again.
        if (result_tag == 0) {
            animateLevel();
        }
        else if (result_tag == 1 || result_tag == 2) {
            showPortalButton();
            if (!isFinishing()) {
                new AlertDialog.Builder(this).setTitle("认证失败")
                        .setMessage(result + ",若遇到困难可向好友求助")
                        .setPositiveButton("我知道了", null)
                        .setNegativeButton("前往设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(WifiMainActivity.this, WifiLoginActivity.class));
                            }
                        }).show();
            }
        } else if (result_tag == 3) {
            showPortalButton();
            Intent intentSetting = new Intent(this, WifiLoginActivity.class);
            startActivity(intentSetting);
        } else {
            // Texts outside the exact set are checked by substring: one containing the success
            // phrase animates and reloads stats, and any other opens a failure dialog.
            if (result.contains("认证成功")) {
                animateLevel();
                refreshStats();
            } else {
                showPortalButton();
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle("认证失败");
                    // For a network-error result while on one of the two campus SSIDs, the dialog
                    // offers the header settings screen, started with auto_start=true; elsewhere
                    // the raw text is shown. The SSIDs include quotes because WifiInfo.getSSID
                    // returns UTF-8 names wrapped in double quotes.
                    if (result.contains("网络异常")) {
                        WifiInfo wifiInfo = WifiCollector.getWifiInfo(this);
                        if (wifiInfo != null && (wifiInfo.getSSID().equals("\"WHUT-WLAN\"")
                                || wifiInfo.getSSID().equals("\"WHUT-WLAN-DORM\""))) {
                            builder.setMessage("网络异常，可能认证出错，建议前往设置认证算法")
                                    .setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(WifiMainActivity.this,
                                                    WifiPortalHeaderSettingActivity.class);
                                            intent.putExtra("auto_start",true);
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("取消", null);
                        } else {
                            builder.setMessage(result).setPositiveButton("我知道了", null);
                        }
                    } else {
                        builder.setMessage(result).setPositiveButton("我知道了", null);
                    }
                    builder.show();
                }
            }
        }
    }

    /**
     * Asks PortalApi for a help URL for one card number and posts it under the caller's message
     * type; a CountdownException posts MSG_ERROR with its message instead.
     */
    private static class AuthRequestThread extends Thread {
        Handler handler;
        int msgType;
        Context context;
        String cardNo;

        public AuthRequestThread(Handler handler, Context context, int msgType, String cardNo
        ) {
            super();
            this.handler = handler;
            this.msgType = msgType;
            this.context = context;
            this.cardNo = cardNo;
        }

        @Override
        public void run() {
            try {
                PortalApi api = PortalApi.getInstance(context, null);
                String result = api.createSeekHelpUrl(cardNo, true);
                postMessage(msgType, result, handler);
            } catch (CountdownException e) {
                e.printStackTrace();
                postMessage(MSG_ERROR, e.getMessage(), handler);
            }
        }
    }

    private static class WifiMainHandler extends Handler {
        private WeakReference<WifiMainActivity> activityRef;

        public WifiMainHandler(WifiMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WifiMainActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped, so a
            // late result cannot touch a closed window.
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case MSG_WAVE: {
                        activity.waveBg2.startAnimation(createWaveAnimation());
                        break;
                    }
                    case MSG_AUTH_RESULT: {
                        activity.handleAuthResult((String) msg.obj);
                        break;
                    }
                    case MSG_TIP: {
                        activity.tipsView.setTexts(true, (String) msg.obj);
                        break;
                    }
                    case MSG_SEEK_HELP: {
                        Intent buildIntent = new Intent(activity, SeekHelpActivity.class);
                        buildIntent.putExtra("url", (String) msg.obj);
                        activity.startActivity(buildIntent);
                        break;
                    }
                    case MSG_SMS: {
                        // An smsto: URI with no number opens an SMS draft with an empty recipient,
                        // leaving the user to pick one.
                        Uri uri = Uri.parse("smsto:");
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        smsIntent.putExtra("sms_body", SMS_TEMPLATE.replaceAll("\\[url\\]",
                                (String) msg.obj));
                        activity.startActivity(smsIntent);
                        break;
                    }
                    case MSG_ERROR: {
                        // The error text is followed by a reminder that help links can only be
                        // made while on the campus network and not yet authenticated.
                        Toast.makeText(activity, msg.obj + ",处于校园网且未认证时方可生成求助",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }

        }
    }
}
