/*
 * Background thread that runs one query and reports the outcome to replyHandler as a Message whose
 * what code classifies the reply. The caller then reads the text with getResponse. run picks the
 * request by searching context's toString for class-name substrings, so the calling activity
 * decides the branch. The teacher activity falls to the last branch, which sends requestParam to
 * the first base address. Each constructor fills the fields that a different branch needs.
 */
package com.torberia.extraapps.teacherclass;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;

import com.torberia.mainlogin.StuInfo;
import com.torberia.mainlogin.StuInfoStore;

public class TeacherQueryThread extends Thread {
	public Context context;
	public Handler replyHandler;
	String response = "";
	String requestParam = "";
	String username = "";
	String password = "";
	String queryType = "";
	String altParam = "";
	public static String sharedResult;

	/**
	 * Used by the teacher search: requestParam is the whole path and query that follow the base
	 * address.
	 */
	public TeacherQueryThread(Context context, Handler replyHandler,
			String requestParam) {
		this.replyHandler = replyHandler;
		this.requestParam = requestParam;
		this.context = context;
	}

	public TeacherQueryThread(Context context, Handler replyHandler,
			String username, String password) {
		this.replyHandler = replyHandler;
		this.username = username;
		this.password = password;
		this.context = context;
	}

	public TeacherQueryThread(Context context, Handler replyHandler,
			String username, String password, String queryType, String altParam) {
		this.queryType = queryType;
		this.altParam = altParam;
		this.replyHandler = replyHandler;
		this.username = username;
		this.password = password;
		this.context = context;
	}

	@Override
	public void run() {
		// Student info is only used by the Zixishi branch, for its second request.
		StuInfo stuInfo = new StuInfoStore(context).getStuInfo();
		// obtainMessage binds the message to replyHandler, so sendMessage delivers it on that
		// handler's thread. what starts at 1 and changes only for the special outcomes below.
		Message msg = replyHandler.obtainMessage();
		msg.what = 1;

		try {
			// For an activity, toString normally gives the class name followed by "@" and a hash,
			// and these substring checks match against that text.
			if (context.toString().contains("Chengji")
					&& username.length() != 0) {
				// Only this branch URL-encodes the credentials, and it uses UTF-8.
				response = NetUtils
						.fetchWithToken(
								context,ApiConfig.JWC_DUAPP_BASE_URL,
 								"score.jsp?username=" + URLEncoder.encode(username, "UTF-8")
										+ "&password=" + URLEncoder.encode(password, "UTF-8"));
			} else if (context.toString().contains("Kebiao")) {

				Log.d("zjq", "congzheli");
				Log.d("zjq", "congzheli2222222");
				response = NetUtils
						.fetchWithToken(context,ApiConfig.JWC_DUAPP_BASE_URL,
 								"mycourse.jsp?username=" + username + "&password="
								+ password);
			} else if (context.toString().contains("Zixishi")) {
				// This first reply is kept as response. The second request reports the device
				// model, SDK level, release and search text, and its reply is ignored.
				response = NetUtils
						.fetchWithToken(context,ApiConfig.DUAPP_BASE_URL, requestParam);
								Log.d("zjq","response:"+response);

				String param = "model=" + android.os.Build.MODEL + "&sdk="
						+ android.os.Build.VERSION.SDK_INT + "&release="
						+ android.os.Build.VERSION.RELEASE
						+ "&type=zixishi&param1=" + stuInfo.getSno()
						+ "&search=" + requestParam;
				 
		       // The values in param are not URL-encoded, so spaces are swapped for %20 here.
		       NetUtils.fetchWithToken(context,ApiConfig.JWC_DUAPP_BASE_URL + "userEnterServlet?",
                		param.replace(" ", "%20")
                         );
		        
		        
		       
			    Log.e("paramm", param);
			} else {
				// keep credentials out of the log
				Log.e("paramm", requestParam.replaceAll("password=[^&]*", "password=***"));
				response = NetUtils
						.fetchWithToken(context,ApiConfig.JWC_DUAPP_BASE_URL, requestParam);
			}
			// A reply containing the deploy-success page text gets code 3, which is checked before
			// the data markers.
			if (response.contains("看到这个页面说明部署成功")){
                msg.what = 3;
                replyHandler.sendMessage(msg);
            }
			else if (response.contains("xnjd") || response.contains("cname")
					|| response.contains("登录成功")
					|| response.contains("Details")
					|| response.contains("wrong name or password")
					|| response.contains("没有该老师")
					|| response.contains("c5")) {
				replyHandler.sendMessage(msg);

			}
			else {

				// A reply carrying NoHttpResponseException gets code -2, and any other
				// unrecognised reply gets -1.
				if (response.contains("NoHttpResponseException")) {
					msg.what = -2;
					replyHandler.sendMessage(msg);
					Log.e("jwc thread response", response);
					return;
				}
				Log.e("jwc thread response", response);
				msg.what = -1;
				replyHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any exception sends code 0. That includes the NullPointerException from calling
			// contains on a null response after an interrupted fetch.
			msg.what = 0;
			replyHandler.sendMessage(msg);
			e.printStackTrace();
			Log.e("zjq", "rs:" + response);
		}
	}

	/**
	 * Read after the message arrives; run writes response before it sends the message.
	 */
	public String getResponse() {
		return response;
	}
}
