/*
 * Posts a course JSON string to the "course"/"add" API on a background thread and sends the
 * outcome to the Handler. The codes are 6 for a "success" msg, 1 for "wrong param", and 2 for no
 * network, any other msg or any exception.
 */
package com.torberia.schedule.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONObject;

public class ScheduleAddThread extends Thread {
	private static final String TAG = "ScheduleAddThread";
	public Handler handler;
	public Context context;
	String courseJson = "";

	public ScheduleAddThread(Context context, Handler handler,
			String courseJson) {
		this.handler = handler;
		this.context = context;
		this.courseJson = courseJson;
	}

	@Override
	public void run() {
		int what;
		// The message comes from handler so its target is set. The one sendMessage at the end runs
		// on every path, so the caller always gets exactly one reply.
		Message msg = handler.obtainMessage();
		if (!ApiRequest.isNetworkAvailable(context)) {
			Log.d(TAG, "网络异常！");
			what = 2;
			msg.what = what;
		} else {
			ApiRequest apiRequest = new ApiRequest("course", "add");
			try {
				JSONObject jsonObject = new JSONObject(apiRequest.post(
						courseJson.toString(), true));
				
				String type = jsonObject
						.getString("msg");
				if (type.equals("success")) {
					Log.d(TAG, "编辑成功");
					what = 6;
					msg.what = what;
				} else if (type.equals("wrong param")) {
					Log.d(TAG, "参数错误");
					what = 1;
					msg.what = what;
				} else {
					Log.d(TAG, "网络异常！");
					what = 2;
					msg.what = what;
				}
			} catch (Exception e1) {
				Log.d(TAG, "网络异常！");
				what = 2;
				msg.what = what;
				e1.printStackTrace();
			}

		}
		handler.sendMessage(msg);
	}
}
