/*
 * Runs one request on a background thread from the given module, action and data, and sends one
 * result message to the Handler. Only "table" and "delete" replies are parsed. A successful
 * "table" reply's data object goes back as the "courseData" string in the message Bundle.
 */
package com.torberia.schedule.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONObject;

public class ScheduleConnectThread extends Thread {
	private static final String TAG = "ScheduleConnectThread";
	public Handler handler;
	public Context context;
	String module, action, requestData = "";

	public ScheduleConnectThread(Context context, Handler handler, String data, String module, String action) {
		this.handler = handler;
		this.requestData = data;
		this.context = context;
		this.module = module;
		this.action = action;
	}

	@Override
	public void run() {
		int what;
		// what stays 0 unless a branch sets it, so any other action sends what 0 when the network
		// is up.
		Message msg = handler.obtainMessage();
		if (!ApiRequest.isNetworkAvailable(context)) {
			Log.d(TAG, "网络异常！");
			what = 2;
			msg.what = what;
		} else {
			ApiRequest apiRequest = new ApiRequest(module, action, requestData);
			// For "table", the codes are: 0 when status is not 200, 6 when data.type is true, 5
			// for the SNO_OR_PWD_WRONG msg, 1 for any other msg, and 2 when parsing fails.
			if (action.equals("table")) {
				try {
					JSONObject jsonObject = new JSONObject(apiRequest.request(true));
					int status = Integer.parseInt(jsonObject
							.getString("status"));
					if (status != 200) {
						Log.d(TAG, "其它错误");
						what = 0;
						msg.what = what;
					} else {
						jsonObject = jsonObject.getJSONObject("data");
						// 判断是否成功
						boolean type = jsonObject.getBoolean("type");
						if (type) {
							Log.d(TAG, "获取成功");
							what = 6;
							msg.what = what;
							Bundle data = new Bundle();
							data.putString("courseData",
									jsonObject.toString());
							msg.setData(data);
						} else {
							if (jsonObject.getString("msg").equals(
									"SNO_OR_PWD_WRONG")) {
								Log.d(TAG, "用户名或密码错误");
								what = 5;
								msg.what = what;
							} else {
								Log.d(TAG, "未知错误");
								what = 1;
								msg.what = what;
							}
						}
					}
				} catch (Exception e) {
					what = 2;
					msg.what = what;
					e.printStackTrace();
				}
			}
			if (action.equals("delete")) {
				try {
					JSONObject jsonObject = new JSONObject(apiRequest.request(true));
					int status = Integer.parseInt(jsonObject
							.getString("status"));
					if (status != 200) {
						Log.d(TAG, "其它错误");
						what = 0;
						msg.what = what;
					} else {

						// 判断是否成功
						String type = jsonObject.getString("msg");
						// delete reads msg at the top level rather than inside data; only
						// "success" gives 6.
						if (type.equals("success")) {
							Log.d(TAG, "删除成功");
							what = 6;
							msg.what = what;
						} else {
							Log.d(TAG, "未知错误");
							what = 1;
							msg.what = what;
						}
					}
				} catch (Exception e) {
					// A failure here reports 0, while the same failure for "table" reports 2.
					what = 0;
					msg.what = what;
					e.printStackTrace();
				}
			}
		}
		handler.sendMessage(msg);
	}
}
