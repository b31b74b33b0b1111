/*
 * Shows the help link from the intent's url extra as a QR code, lets the user share it through the
 * Umeng share board or copy it, and waits for the device to come online. onCreate starts two
 * background threads: one renders the QR image to a file, the other polls PortalApi.isOnline every
 * five seconds. Both report to SeekHelpHandler on the main thread, which loads the QR bitmap,
 * shows share results, or animates the success overlay once the device is online. onDestroy
 * interrupts the polling thread.
 */
package com.torberia.whutwlan;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.torberia.bus.main.R;
import com.torberia.countdown.BaseActivity;
import com.torberia.mainlogin.StuInfoStore;
import com.torberia.umeng.share.ShareHelper;
import com.torberia.whutwlan.portal.PortalApi;
import com.torberia.whutwlan.util.QrCodeUtil;

import java.lang.ref.WeakReference;

/**
 * 寻求帮助的二维码生成页
 */
public class SeekHelpActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Message codes for SeekHelpHandler: QR file written, share finished, and device online.
     */
    private static final int MSG_QR_READY = 1;
    private static final int MSG_SHARE_RESULT = 2;
    private static final int MSG_ANIMATE = 3;
    private static final String SHARE_ICON_URL =
            "http://assets.example/Public/Assets/Wifi/image/icon.jpg";

    /**
     * Assigned from the intent in onCreate before either thread starts; it becomes null if the
     * extra is absent.
     */
    String shareUrl = "";

    private ImageView qrCodeImage, qrSuccessImage;
    private Button shareButton, copyButton;
    /**
     * Bound to the main thread, because this field initializer runs when the activity is
     * constructed there.
     */
    private SeekHelpHandler handler = new SeekHelpHandler(this);
    private Thread waitThread;
    private ClipDrawable progressDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_seek_help);

        initViews();

        // set tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // back
        findViewById(R.id.wifi_seek_help_back_home).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // 获取分享的url
        shareUrl = getIntent().getStringExtra("url");

        // 开启制作二维码线程
        new Thread(){
            @Override
            public void run() {
                // QrCodeUtil derives the file path from the URL, and the image is rendered at 400
                // by 400 pixels. Only a successful render sends MSG_QR_READY; a failed one sends
                // no message and leaves qrCodeImage unchanged.
                String tmpPath = QrCodeUtil.getQrFilePath(shareUrl);
                if (QrCodeUtil.createQrImage(shareUrl, 400, 400, null, tmpPath)) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_QR_READY;
                    msg.obj = tmpPath;
                    handler.sendMessage(msg);
                }
            }
        }.start();

        // 开启登录等待线程
        progressDrawable = (ClipDrawable) qrSuccessImage.getDrawable();
        // Gets the handler and this activity, and keeps running until the device is online or the
        // thread is interrupted.
        waitThread = new LoginWaitThread(handler, this);
        waitThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitThread != null) {
            // The interrupt wakes the thread from its sleep, and the resulting
            // InterruptedException ends the polling after the page closes.
            waitThread.interrupt();
        }
    }

    /**
     * Used by the share callbacks: it wraps what and obj in a message from the handler so the
     * toast runs on the main thread.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void initViews() {
        // 给分享和复制按钮添加监听
        shareButton = (Button) findViewById(R.id.wifi_seek_help_url_share);
        copyButton = (Button) findViewById(R.id.wifi_seek_help_url_copy);
        qrCodeImage = (ImageView) findViewById(R.id.wifi_seek_help_qr_code);
        qrSuccessImage = (ImageView) findViewById(R.id.wifi_seek_help_qr_code_success);
        shareButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the Umeng SDK can finish share flows that return
        // through an activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifi_seek_help_url_share:
                // 友盟初始化
                ShareHelper.init();
                final UMShareListener umShareListener = new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Only a reported success or error gives feedback; start and cancel are
                        // ignored.
                        sendMessage(MSG_SHARE_RESULT, "求助成功，请马上连接WHUT-WLAN等待救援");
                    }
                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        sendMessage(MSG_SHARE_RESULT, "求助失败");
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                };
                ShareBoardConfig config = new ShareBoardConfig();
                config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);
                config.setCancelButtonVisibility(false);
                // The board lists QQ, Qzone and WeChat and has no cancel button. Choosing a
                // platform builds the web card and shares it there, with umShareListener as the
                // callback.
                new ShareAction(SeekHelpActivity.this).setDisplayList(
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.WEIXIN)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                UMWeb web = new UMWeb(shareUrl);
                                web.setTitle("Hi,帮我认证下校园网吧");
                                // 给我的信息
                                StuInfoStore loader = new StuInfoStore(SeekHelpActivity.this);
                                // The description uses the student name from StuInfoStore at the
                                // moment of sharing.
                                web.setDescription("你的朋友"+ loader.getStuInfo().getName()
                                        +"在掌上理工大请求帮忙");
                                web.setThumb(new UMImage(SeekHelpActivity.this,
                                        SHARE_ICON_URL));
                                new ShareAction(SeekHelpActivity.this).withMedia(web)
                                        .setPlatform(share_media).setCallback(umShareListener).share();
                            }
                        }).open(config);
                break;
            case R.id.wifi_seek_help_url_copy:
                ClipboardManager cm =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the greeting line, then shareUrl on a new line.
                cm.setPrimaryClip(ClipData.newPlainText("text",
                        "Hi,帮我认证下校园网吧\n"+ shareUrl));
                Toast.makeText(this, "复制成功！\n用流量分享链接后记得马上连接WHUT-WLAN哦",
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    private static class SeekHelpHandler extends Handler {
        private WeakReference<SeekHelpActivity> activityRef;
        public SeekHelpHandler(SeekHelpActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SeekHelpActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_ANIMATE: {
                        // Sweeps the ClipDrawable level from 1 to 10000 over 1000 ms, so the
                        // success image goes from almost hidden to fully shown.
                        ValueAnimator animator = ValueAnimator.ofInt(1, 10000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                activity.progressDrawable.setLevel(
                                        (Integer) animation.getAnimatedValue());
                            }
                        });
                        animator.setDuration(1000);
                        animator.start();
                        break;
                    }
                    case MSG_SHARE_RESULT:
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                        break;
                    case MSG_QR_READY:
                        // msg.obj is the file path the QR thread wrote; the bitmap is decoded from
                        // it here on the main thread.
                        Bitmap bitmap = QrCodeUtil.loadBitmap((String) msg.obj);
                        activity.qrCodeImage.setImageBitmap(bitmap);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static, so it does not capture the activity implicitly; the handler and context are passed
     * in explicitly.
     */
    private static class LoginWaitThread extends Thread {
        Handler handler;
        Context context;
        public LoginWaitThread(Handler handler, Context context) {
            this.handler = handler;
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Polls every 5000 ms until PortalApi.isOnline returns true, then sends
                // MSG_ANIMATE once and ends. An interrupt during the sleep leaves the loop without
                // sending anything.
                while (!PortalApi.isOnline(context)) {
                    Log.e("thread_alive", "|");
                    Thread.sleep(5000);
                }
                handler.sendEmptyMessage(MSG_ANIMATE);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
