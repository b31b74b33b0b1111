package com.torberia.countdown.task;

import android.content.Context;
import android.os.Handler;

import com.torberia.countdown.CountDownActivity;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.countdown.util.CountdownApi;
import com.torberia.mainlogin.StuInfo;

/**
 * 修改一条日程的提醒（小时数）。
 */
public class UpdateReminderTask extends Thread {

    private Handler handler;
    private Context context;
    private StuInfo stuInfo;
    private String id;
    private int reminder;

    public UpdateReminderTask(Handler handler, Context context, StuInfo stuInfo, String id, int reminder) {
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.stuInfo = stuInfo;
        this.id = id;
        this.reminder = reminder;
    }

    @Override
    public void run() {
        try {
            CountdownApi.setReminder(stuInfo, id, reminder);
            CountDownDao.getInstance(context).setReminder(id, reminder);
            handler.obtainMessage(CountDownActivity.MSG_SET_REMINDER_SUCCESS).sendToTarget();
        } catch (CountdownException e) {
            handler.obtainMessage(CountDownActivity.MSG_SET_REMINDER_FAIL, e.getMessage()).sendToTarget();
        }
    }
}
