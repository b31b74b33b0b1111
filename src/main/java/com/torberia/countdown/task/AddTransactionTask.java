package com.torberia.countdown.task;

import android.content.Context;
import android.os.Handler;

import com.torberia.countdown.CountDownActivity;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.util.CountdownApi;
import com.torberia.mainlogin.StuInfo;

/**
 * 新建或修改日程，成功时把服务器保存后的日程交给 Handler（由页面写入本地）。
 */
public class AddTransactionTask extends Thread {

    private Handler handler;
    private StuInfo stuInfo;
    private CountdownEvent event;
    private boolean reminderOnly;

    /**
     * @param reminderOnly 内容未改，只修改了提醒
     */
    public AddTransactionTask(Handler handler, Context context, StuInfo stuInfo, CountdownEvent event, boolean reminderOnly) {
        this.handler = handler;
        this.stuInfo = stuInfo;
        this.event = event;
        this.reminderOnly = reminderOnly;
    }

    @Override
    public void run() {
        try {
            CountdownEvent saved;
            if (reminderOnly) {
                CountdownApi.setReminder(stuInfo, event.id, event.reminder);
                event.reminded = false;
                saved = event;
            } else {
                saved = CountdownApi.saveEvent(stuInfo, event);
            }
            handler.obtainMessage(CountDownActivity.MSG_ADD_SUCCESS, saved).sendToTarget();
        } catch (CountdownException e) {
            handler.obtainMessage(CountDownActivity.MSG_ADD_FAIL, e.getMessage()).sendToTarget();
        }
    }
}
