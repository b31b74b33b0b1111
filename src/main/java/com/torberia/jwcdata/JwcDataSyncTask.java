package com.torberia.jwcdata;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONObject;

/**
 * 改动课程后与服务器同步课表，在新线程中运行，结果发给 handler（msg.obj 为新课表 JSON 或出错说明）。
 * <p>
 * 五个参数（删除课程）：先请求 {module}/{action}（id、sno、pwd），回复 {"status":200,"msg":"success"} 为成功，
 * 再取 course/table：成功 94（obj 为课表），课表没取到 46，删除失败 17。
 * <p>
 * 六个参数（添加/编辑课程之后）：直接取 {module}/{action}（课表），mode 为 "add" 时成功 74、失败 62，
 * 否则成功 107、失败 76。
 * <p>
 * 课表回复 {"status":200,"data":{"type":true,"course":[...]}}，存下的是 data。
 */
public class JwcDataSyncTask implements Runnable {
    public static final int DELETE_OK = 94;
    public static final int DELETE_OK_TABLE_FAILED = 46;
    public static final int DELETE_FAILED = 17;
    public static final int ADD_OK = 74;
    public static final int ADD_FAILED = 62;
    public static final int EDIT_OK = 107;
    public static final int EDIT_FAILED = 76;

    private final Handler handler;
    private final String id;
    private final String module;
    private final String action;
    private final String mode;
    private final StuInfo stuInfo;

    public JwcDataSyncTask(Context context, Handler handler, String id, String module, String action) {
        this(context, handler, id, module, action, null);
    }

    public JwcDataSyncTask(Context context, Handler handler, String id, String module, String action, String mode) {
        this.handler = handler;
        this.id = id;
        this.module = module;
        this.action = action;
        this.mode = mode;
        this.stuInfo = new StuInfoStore(context).getStuInfo();
    }

    @Override
    public void run() {
        String account = stuInfo == null ? "sno=&pwd=" : "sno=" + stuInfo.getSno() + "&pwd=" + Uri.encode(stuInfo.getJwcPwd());
        if (mode == null) {
            if (!"success".equals(msgOf(new ApiRequest(module, action, "id=" + id + "&" + account).request(true)))) {
                send(DELETE_FAILED, "删除失败");
                return;
            }
            String table = fetchTable(new ApiRequest("course", "table", account));
            send(table == null ? DELETE_OK_TABLE_FAILED : DELETE_OK, table);
        } else {
            String table = fetchTable(new ApiRequest(module, action, account));
            boolean add = mode.equals("add");
            if (table == null) {
                send(add ? ADD_FAILED : EDIT_FAILED, "获取课表失败");
            } else {
                send(add ? ADD_OK : EDIT_OK, table);
            }
        }
    }

    private static String msgOf(String reply) {
        try {
            JSONObject json = new JSONObject(reply);
            return json.getInt("status") == 200 ? json.getString("msg") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String fetchTable(ApiRequest request) {
        try {
            JSONObject json = new JSONObject(request.request(true));
            if (json.getInt("status") != 200) return null;
            JSONObject data = json.getJSONObject("data");
            return data.getBoolean("type") ? data.toString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void send(int what, Object obj) {
        Message msg = handler.obtainMessage(what, obj);
        handler.sendMessage(msg);
    }
}
