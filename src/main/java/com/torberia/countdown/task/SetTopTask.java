package com.torberia.countdown.task;

import android.content.Context;
import android.os.Handler;

import com.torberia.countdown.CountDownActivity;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.countdown.util.CountdownApi;
import com.torberia.mainlogin.StuInfo;

/**
 * 置顶或取消置顶一条日程。
 */
public class SetTopTask extends Thread {

    private Handler handler;
    private Context context;
    private StuInfo stuInfo;
    private String id;
    private boolean top;

    public SetTopTask(Handler handler, Context context, StuInfo stuInfo, String id, boolean top) {
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.stuInfo = stuInfo;
        this.id = id;
        this.top = top;
    }

    @Override
    public void run() {
        try {
            CountdownApi.setTop(stuInfo, id, top);
            CountDownDao.getInstance(context).setTop(id, top);
            handler.obtainMessage(CountDownActivity.MSG_SET_TOP_SUCCESS, top).sendToTarget();
        } catch (CountdownException e) {
            handler.obtainMessage(CountDownActivity.MSG_SET_TOP_FAIL, e.getMessage()).sendToTarget();
        }
    }
}
