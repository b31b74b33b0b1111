package com.torberia.countdown.task;

import android.content.Context;
import android.os.Handler;

import com.torberia.countdown.CountDownActivity;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.plugin.Countdown_4x1_WidgetProvider;
import com.torberia.countdown.util.CountdownApi;
import com.torberia.mainlogin.StuInfo;

/**
 * 删除一条日程：先删云端，成功后删本地并更新桌面插件。
 */
public class DeleteTask extends Thread {

    private Handler handler;
    private Context context;
    private StuInfo stuInfo;
    private CountdownEvent event;

    public DeleteTask(Handler handler, Context context, StuInfo stuInfo, CountdownEvent event) {
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.stuInfo = stuInfo;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            if (event == null) {
                throw new CountdownException("日程不存在");
            }
            CountdownApi.deleteEvent(stuInfo, event.id);
            CountDownDao.getInstance(context).delete(event.id);
            context.sendBroadcast(Countdown_4x1_WidgetProvider.createUpdateIntent(context));
            handler.obtainMessage(CountDownActivity.MSG_DELETE_SUCCESS).sendToTarget();
        } catch (CountdownException e) {
            handler.obtainMessage(CountDownActivity.MSG_DELETE_FAIL, e.getMessage()).sendToTarget();
        }
    }
}
