/*
 * Runs a background refresh of the user's bound academic-office data using the stored student
 * number and password. launch starts the service, onStartCommand promotes it to foreground when
 * asked, and startUpdate runs a SilentlyUpdateRunnable on its own thread. The runnable reports
 * back to workHandler, which runs on a HandlerThread: what -1 means failure and 0 means success.
 * Either result reaches an optional callback and then stops the service. A bound client can use
 * the binder to register that callback, force an update, or read the runnable's state.
 */
package com.torberia.jwcdata.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torberia.bus.commen.NotificationChannels;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import java.text.SimpleDateFormat;

/**
 * 在后台对用户绑定过的教务处数据进行静默更新<br></br>
 *
 */
public class SilentlyUpdateService extends Service {

    /**
     * Static, so the last runnable and its state outlive a service instance, and a new instance
     * can see a run that is still going.
     */
    private static SilentlyUpdateRunnable updateRunnable;

    private static SimpleDateFormat hourFormat=new SimpleDateFormat("HH");

    /**
     * Set only through the binder, so it stays null when no client has bound.
     */
    private SilentlyUpdateCallback callback;

    /**
     * Posts to the main looper because a Toast cannot be shown from the worker thread.
     */
    private Handler uiHandler=new Handler(Looper.getMainLooper());

    private StuInfoStore userHelper;
    private Handler workHandler;

    private static final String PWD_ERROR_MSG="教务处密码错误,请在设置中重新绑定";
    private SilentlyUpdateBinder binder=new SilentlyUpdateBinder();

    public static void launch(Context context, boolean isForeground) {
        Intent intent=new Intent(context,SilentlyUpdateService.class);
        intent.putExtra("foreground",isForeground?1:0);
        // On API 26 and later, a service started this way must call startForeground soon, which
        // onStartCommand does when the extra is 1.
        if(Build.VERSION.SDK_INT>=26 && isForeground){
            context.startForegroundService(intent);
        }else{
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        Log.d("iz_v0", "SilentlyUpdateService onCreate()");

        userHelper=new StuInfoStore(this);

        HandlerThread workThread=new HandlerThread("SilentlyUpdateService");
        //workThread在handler创建前必须启动，否则获取不到looper
        workThread.start();

        workHandler=new Handler(workThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                //Message what =-1表示各种异常，=0表示更新成功
                switch (msg.what){
                    case -1:
                        String msgStr=(String)msg.obj;
                        if(msgStr!=null && msgStr.contains("密码错误")){
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),PWD_ERROR_MSG, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        //callback可能为空
                        if(callback!=null){
                            callback.receiveMsg(-1,msgStr);
                        }
                        // Each result ends the service, so a new update needs a new start or a
                        // binder call.
                        stopSelf();
                        break;
                    case 0:
                        Log.d("iz_v0","SilentlyUpdateService: 静默更新教务处数据成功,数据内容:\n"+msg.obj.toString());
                        if(callback!=null){
                            callback.receiveMsg(0,msg.obj);
                        }
                        stopSelf();
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        Log.d("iz_v0", "SilentlyUpdateService onDestroy()");
        // Quitting ends the HandlerThread, and messages the runnable posts afterwards are not
        // handled.
        workHandler.getLooper().quit();
    }

    @Override
    public IBinder onBind(Intent intent){
        if(updateRunnable!=null){
            //当用户重新绑定时,更新传入的handler
            updateRunnable.setHandler(workHandler);
        }
        Log.d("iz_v0","SilentlyUpdateService onBind()."+"\nIntent info: "+intent.toURI());
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification=NotificationChannels.buildForegroundNotification(666,this,
                "Fetching Classtable","PalmWhut is updating classtable",null);

        // After a START_STICKY restart the intent can be null, so the start is then treated as not
        // foreground.
        int isForeground=intent!=null?intent.getIntExtra("foreground",0):0;
        Log.d("iz_v0","isForeground "+isForeground);
        if(Build.VERSION.SDK_INT>=26 && isForeground==1){
            startForeground(1,notification);
        }
        // Start commands pass isForce false, while binder requests pass true.
        startUpdate(false);

        return START_STICKY;
    }

    /**
     * Synchronized so that a start command and a binder call cannot both see no running runnable
     * and each start a thread.
     */
    private synchronized void startUpdate(boolean isForce){
        StuInfo info=userHelper.getStuInfo();
        String num=info.getSno();
        String pwd=info.getJwcPwd();

        // A runnable that exists but is not running, such as one that has finished, is replaced by
        // a new one.
        if(updateRunnable!=null && updateRunnable.getState()==SilentlyUpdateRunnable.STATE_RUNNING){
            Log.d("iz_v0","Current silentlyUpdateRunnable is running.Skipped");
        }else{
            Log.d("iz_v0","Create new SilentlyUpdateRunnable and start thread.");
            updateRunnable=new SilentlyUpdateRunnable(this,workHandler,num,pwd,isForce);
            new Thread(updateRunnable).start();
        }
    }

    private int getUpdateStatus(){
        // Gives STATE_IDLE when no runnable has been created since the class loaded.
        return updateRunnable==null?SilentlyUpdateRunnable.STATE_IDLE:updateRunnable.getState();
    }

    public interface SilentlyUpdateCallback{

        /**
         * 回调方法,如果调用接口时候没有注册callback，此回调不会执行
         * @param status 状态码,0-更新完成，负数为异常
         * @param obj 如果有传递过来的Object，则置入，否则为空
         */
        void receiveMsg(int status,Object obj);
    }

    public class SilentlyUpdateBinder extends Binder{

        /**
         * Replaces any earlier callback, because only one is kept.
         */
        public void setCallback(SilentlyUpdateCallback callback){
            Log.d("iz_v0","SilentlyUpdateService.SilentlyUpdateBinder.setCallback().");
            SilentlyUpdateService.this.callback=callback;
        }

        public void startUpdate(){
            Log.d("iz_v0","SilentlyUpdateService.SilentlyUpdateBinder.startUpdate().");
            SilentlyUpdateService.this.startUpdate(true);
        }

        public int getStatus(){
            int status=getUpdateStatus();
            Log.d("iz_v0","SilentlyUpdateService.SilentlyUpdateBinder.getStatus().\nStatus: "+status);
            return status;
        }
    }
}
