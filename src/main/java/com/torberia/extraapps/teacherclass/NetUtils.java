/*
 * Network helpers. fetchWithToken joins a base address, a query string and a fixed token into one
 * URL and runs the request through ApiRequest. isNetworkAvailable checks for any connected
 * network, and showNetworkErrorDialog shows an alert with settings and cancel buttons.
 */
package com.torberia.extraapps.teacherclass;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;

public class NetUtils {

	 private static final String TOKEN= "YOUR_TOKEN";

	public static String fetchWithToken(Context context, String url,
			String param) {
		// param must already hold the page path and a query, because the token is added with "&":
		// the base, then "teacher.jsp?username=...", then "&token=...".
		String urStr = url+param +"&token="+TOKEN;	
		// keep credentials and token out of the log
		Log.d("zjq", "urStr:"+urStr.replaceAll("password=[^&]*", "password=***")
				.replaceAll("token=[^&]*", "token=***"));
		
		
		// Thread.interrupted clears the interrupt flag and makes this return null. Callers that
		// call contains on the result then throw.
		if (Thread.interrupted()) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this returns "ERROR!" without sending a request. That text
		// matches none of TeacherQueryThread's markers, so it ends as code -1.
		return cm.getActiveNetworkInfo() != null ? new ApiRequest(
				urStr).request(false) : "ERROR!";

	}

	public static void showNetworkErrorDialog(final Context context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);

		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setTitle("网络状况");
		b.setMessage("设置");
		b.setPositiveButton("好的", new NetworkSettingsClickListener(context));
		b.setNegativeButton("取消", new CancelClickListener());
		b.create();
		b.show();
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the manager or
	 * its network list is null.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// 获取所有网络连接信息
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			// 逐一查看状态
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
