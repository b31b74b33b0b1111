package com.torberia.schedule.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;
import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 保存（添加或编辑）一门自定义课程：把表单连同学号 POST 到 course/{action}（action 为 "add" 或 "edit"），
 * 回复 {"status":200,"msg":"success"} 时发 6，否则发 1，obj 为出错说明
 */
public class CourseSaveTask extends Thread {
	private static final String TAG = "CourseSaveTask";
	private Handler handler;
	private Map<String, String> params;
	private String action;
	private StuInfo stuInfo;

	public CourseSaveTask(Context context, Handler handler, Map<String, String> params, String action) {
		this.handler = handler;
		this.params = params;
		this.action = action;
		this.stuInfo = new StuInfoStore(context).getStuInfo();
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			JSONObject jsonObject = new JSONObject(new ApiRequest("course", action).post(toForm(params)
					+ "&sno=" + stuInfo.getSno(), true));
			if (jsonObject.getInt("status") == 200 && jsonObject.getString("msg").equals("success")) {
				msg.what = 6;
			} else {
				msg.what = 1;
				msg.obj = "保存失败：" + jsonObject.optString("msg");
			}
		} catch (Exception e) {
			Log.d(TAG, "网络异常！");
			msg.what = 1;
			msg.obj = "网络异常，请稍候再试";
		}
		handler.sendMessage(msg);
	}

	private static String toForm(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) form.append('&');
			form.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}
