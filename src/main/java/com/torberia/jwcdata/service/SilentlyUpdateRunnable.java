package com.torberia.jwcdata.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.jwcdata.core.JwcDataHelper;

import org.json.JSONObject;

/**
 * 从服务器更新教务处课表并保存到本地<br></br>
 * 结果发给handler: what=0 成功(obj为课表数据), what=-1 失败(obj为错误信息);成功时另发广播JWC_CRAWL_FINISHED
 */
public class SilentlyUpdateRunnable implements Runnable {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;

    public static final String ACTION_CRAWL_FINISHED = "team.itoken.schedule.JWC_CRAWL_FINISHED";

    private final Context context;
    private final String sno;
    private final String pwd;
    private Handler handler;
    private volatile int state = STATE_IDLE;

    /**
     * @param isForce 手动更新为true;每次都会向服务器请求
     */
    public SilentlyUpdateRunnable(Context context, Handler handler, String sno, String pwd, boolean isForce) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.sno = sno;
        this.pwd = pwd;
    }

    public int getState() {
        return state;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        state = STATE_RUNNING;
        JwcDataHelper helper = new JwcDataHelper(context);
        try {
            if (!ApiRequest.isNetworkAvailable(context)) {
                fail(helper, "网络不可用");
                return;
            }
            String response = new ApiRequest("course", "table", "sno=" + sno + "&pwd=" + Uri.encode(pwd)).request(true);
            if (response == null) {
                fail(helper, "连接服务器失败");
                return;
            }
            JSONObject json = new JSONObject(response);
            if (json.optInt("status") != 200) {
                fail(helper, "服务器错误(" + json.optString("status") + ")");
                return;
            }
            JSONObject data = json.getJSONObject("data");
            if (data.optBoolean("type")) {
                helper.saveCourseData(data.toString());
                context.sendBroadcast(new Intent(ACTION_CRAWL_FINISHED));
                send(0, data.toString());
            } else if ("SNO_OR_PWD_WRONG".equals(data.optString("msg"))) {
                fail(helper, "教务处密码错误");
            } else {
                fail(helper, "更新失败(" + data.optString("msg") + ")");
            }
        } catch (Exception e) {
            Log.e("iz_v0", "SilentlyUpdateRunnable", e);
            fail(helper, "数据解析失败");
        } finally {
            state = STATE_FINISHED;
        }
    }

    private void fail(JwcDataHelper helper, String message) {
        helper.saveUpdateError(message);
        send(-1, message);
    }

    private synchronized void send(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
