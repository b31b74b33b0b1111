package com.torberia.countdown.task;

import android.content.Context;
import android.os.Handler;

import com.torberia.countdown.CountDownActivity;
import com.torberia.countdown.data.CountDownDao;
import com.torberia.countdown.exception.CountdownException;
import com.torberia.countdown.model.CountdownEvent;
import com.torberia.countdown.util.CountdownApi;
import com.torberia.mainlogin.StuInfo;

import java.util.List;

/**
 * 从云端拉取全部日程并替换本地数据。
 */
public class SyncTask extends Thread {

    private Handler handler;
    private Context context;
    private StuInfo stuInfo;
    private boolean isNewlySelect;

    /**
     * @param isNewlySelect 打开页面时的自动同步，成功后询问是否导入考试安排
     */
    public SyncTask(Handler handler, Context context, StuInfo stuInfo, boolean isNewlySelect) {
        this.handler = handler;
        this.context = context.getApplicationContext();
        this.stuInfo = stuInfo;
        this.isNewlySelect = isNewlySelect;
    }

    @Override
    public void run() {
        try {
            List<CountdownEvent> events = CountdownApi.fetchEvents(context, stuInfo);
            CountDownDao.getInstance(context).saveEvents(events);
            handler.obtainMessage(isNewlySelect ? CountDownActivity.MSG_IMPORT_SUCCESS_NEW
                    : CountDownActivity.MSG_IMPORT_SUCCESS_NOT_NEW).sendToTarget();
        } catch (CountdownException e) {
            handler.obtainMessage(CountDownActivity.MSG_IMPORT_FAIL, e.getMessage()).sendToTarget();
        }
    }
}
