package com.torberia.whutwlan.computer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 轮播提示：每隔几秒把下一条提示（what = 1，obj 为 String）发给 handler，直到线程被中断
 */
public class ComputerPollThread extends Thread {
    private static final int MSG_UPDATE_TIP = 1;
    private static final long INTERVAL = 4000;

    private final Handler handler;
    private final String[] tips;

    public ComputerPollThread(Context context, Handler handler, String[] tips) {
        this.handler = handler;
        this.tips = tips;
    }

    @Override
    public void run() {
        if (tips == null || tips.length == 0) return;
        int index = 0;
        while (!isInterrupted()) {
            Message msg = handler.obtainMessage(MSG_UPDATE_TIP, tips[index]);
            handler.sendMessage(msg);
            index = (index + 1) % tips.length;
            try {
                sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
