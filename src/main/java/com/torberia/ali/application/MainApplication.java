/*
 * Application entry point that runs the app's startup in onCreate, in a fixed order. First it
 * tries to suppress the hidden-API warning, then it starts the push, notification, image-loading,
 * analytics, sharing and logging SDKs. It also registers two broadcast receivers for schedule data
 * and schedules a local push when a resource flag allows it. The static preinitX5WebCore is
 * separate from onCreate: it builds an IWutWebView right away if the X5 core is ready, or after
 * asynchronous X5 initialization otherwise.
 */
package com.torberia.ali.application;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.aliyun.sls.android.sdk.m;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.torberia.ali.util.ExtraMapParser;
import com.torberia.ali.component.AdStatistics;
import com.torberia.bus.commen.FileDownloader;
import com.torberia.bus.commen.IWutWebView;
import com.torberia.bus.commen.NotificationChannels;
import team.itoken.schedule.util.AppInitializer;
import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AccountState;
import com.torberia.jwcdata.RequestCrawlReceiver;
import com.torberia.jwcdata.RequestSaveCourseDataReceiver;
import com.torberia.umeng.util.LocalPushScheduler;
import com.torberia.umeng.push.LocalPushIntentService;
import com.youdao.sdk.common.YoudaoSDK;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MainApplication extends MultiDexApplication{

    /**
     * Tag for the push registration callback logs.
     */
    private static final String logTag="mainapp";

    /**
     * Interval handed to LocalPushScheduler.schedule in scheduleLocalPush.
     */
    public static final int PER_PUSH_SECOND=3600;



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("wt_Notification","初始化NotificationChannel");
        // Runs before any SDK init, so the reflection tweak applies before other startup code
        // executes.
        disableHiddenApiWarning();
        YoudaoSDK.init(getApplicationContext());
        //通知渠道
        NotificationChannels.init(getApplicationContext());
        initPush(this);

        //定时推送
        scheduleLocalPush(this);

        //初始化下载配置（imageloader使用）
        ImageLoaderConfiguration config=ImageLoaderConfiguration.createDefault(this);
        // ImageLoader's singleton must be initialized here before any getInstance call displays an
        // image.
        ImageLoader.getInstance().init(config);

        // FileDownloader is set up only if an account is logged in at startup. A login made later
        // does not reach this branch.
        if(new AccountState(getApplicationContext()).isLoggedIn()){
            FileDownloader.init(getApplicationContext());
        }

        // Share SDK debug output is turned off, while analytics debug mode is turned on a few
        // lines below.
        Config.DEBUG=false;

        UMShareAPI.get(this);
        AppInitializer.init(this);
        registerReceivers();
        MobclickAgent.setDebugMode(true);
        //阿里云日志上传
        m.a().a(getApplicationContext());
        AdStatistics.init(this);
    }

    private void registerReceivers(){
        // Registered on the application context, so both receivers stay active for as long as the
        // process runs.
        registerReceiver(new RequestCrawlReceiver(),new IntentFilter("team.itoken.schedule.REQUEST_FORCE_CRAWLING"));
        registerReceiver(new RequestSaveCourseDataReceiver(),new IntentFilter("team.itoken.schedule.REQUEST_SAVE_COURSE_DATA"));
    }


    /**
     * Order matters: the factory must be initialized before getCloudPushService. Registration is
     * asynchronous and reports through the callback. The vendor push channels are registered after
     * it without waiting for that result.
     */
    private void initPush(Context context){
        PushServiceFactory.init(context);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.setLogLevel(-1);
        cloudPushService.onAppStart();
        Bitmap bt_large_icon= BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
        // BitmapFactory.decodeResource returns null when the resource can't be decoded as a
        // bitmap, so the large icon is set only on success.
        if(bt_large_icon!=null){
            cloudPushService.setNotificationLargeIcon(bt_large_icon);
        }
        cloudPushService.setNotificationSmallIcon(R.mipmap.ic_launcher);

        cloudPushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The device id is read only after registration succeeds, when the service has one
                // to report.
                Log.d(logTag, "init cloudchannel success");
                Log.e(logTag, "deviceId:"+cloudPushService.getDeviceId());
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(logTag, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        MiPushRegister.register(context,"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(context);
    }

    //定时推送
    private void scheduleLocalPush(Context context){
        // The string resource is parsed into a map, and scheduling happens only if that map
        // contains the key "channel". Without that key, no local push is scheduled.
        if(ExtraMapParser.parse(getString(R.string.local_push_extra_map)).containsKey("channel")){
            LocalPushScheduler.schedule(context,PER_PUSH_SECOND,LocalPushIntentService.class,"com.torberia.umeng.push.TOKEN_LOCALPUSHSERVICE");
        }
    }

    /**
     * 隐藏嵌入应用的警告弹窗
     */
    private static void disableHiddenApiWarning(){
        // SDK_INT above 27 means API level 28 and higher.
        if(Build.VERSION.SDK_INT>27){
            Log.d("iz_v0","尝试关闭警告弹窗");
            try{
                // Each reflection attempt has its own try block, so a failure here is printed and
                // the ActivityThread step below still runs.
                Class cls = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                Class clazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                //获取主线程对象
                Object activityThread = currentActivityThread.invoke(null);
                Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                // Marks the warning as already shown on the current ActivityThread instance.
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    private void initExtraSdk(){
        com.torberia.ali.config.ExtraSdkInitializer.init(this);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    //预加载x5内核
    public static void preinitX5WebCore(final Context context) {
        // If the core is not ready yet, X5 initializes asynchronously and the web view is built in
        // onViewInitFinished. If it is ready, the web view is built right away.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean arg0) {
                    try {
                        // The new instance is not kept. Any exception is printed, and the log line
                        // below still runs.
                        new IWutWebView(context.getApplicationContext(), null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Log.e("zjq","-1--x5内核初始化结束后回调");
                }

                @Override
                public void onCoreInitFinished() {
                }
            };
            QbSdk.initX5Environment(context.getApplicationContext(), cb);
        }
        else {
            try {
                // This branch passes the given context itself, not its application context.
                new IWutWebView(context, null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
