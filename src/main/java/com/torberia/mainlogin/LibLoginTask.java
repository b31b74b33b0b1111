/*
 * Sends the library login request on a background thread and posts one Message to the Handler:
 * what 1 with the token in obj on success, 15 for CARDNO_WRONG, 16 for PWD_WRONG, and 0 for a
 * non-200 status, any other msg or any exception.
 */
package com.torberia.mainlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONObject;

import java.net.URLEncoder;

public class LibLoginTask implements Runnable {
	private Context context;
	private String cardNo; // 账号
	private String password; // 密码
	private Handler handler;

	public LibLoginTask(Context context, Handler handler, String cardNo, String password) {
		this.context = context;
		this.handler = handler;
		this.cardNo = cardNo;
		this.password = password;
	}

	@Override
	public void run() {
		String result;
		ApiRequest apiRequest;
		Message message = new Message();
		JSONObject jsonObject;
		try {
			// URLEncoder.encode uses form encoding with UTF-8, so a space in the password is sent
			// as "+".
			apiRequest = new ApiRequest("member", "lib_login",
					"cardno=" + cardNo + "&pwd=" + URLEncoder.encode(password, "UTF-8"));
			result = apiRequest.request(true);
			jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status != 200) {
				message.what = 0;
			} else {
				jsonObject = jsonObject.getJSONObject("data");
				if (jsonObject.getBoolean("type")) {
					message.what = 1;
					// optString returns "" instead of throwing when token is absent, so such a
					// reply still counts as success with what 1.
					message.obj = jsonObject.optString("token");
				} else {
					String msg = jsonObject.getString("msg");
					if (msg.equals("CARDNO_WRONG")) {
						message.what = 15;
					} else if (msg.equals("PWD_WRONG")) {
						message.what = 16;
					} else {
						message.what = 0;
					}
				}
			}
		} catch (Exception e) {
			message.what = 0;
		}
		handler.sendMessage(message);
	}

}
