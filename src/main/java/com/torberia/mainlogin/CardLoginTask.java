/*
 * Performs the campus-card login request on a background thread and turns the outcome into a
 * Message for the given Handler. Its what field is 2 when there is no network or no response, 5
 * when the status is not "200" or the server rejects the login, 3 on success with a StuInfo in
 * obj, and 1 when parsing or building the result throws.
 */
package com.torberia.mainlogin;

import android.net.Uri;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CardLoginTask implements Runnable {
	private Context context;
	private String cardNo; // 账号
	private String password; // 密码
	private Handler handler;

	public CardLoginTask(Context context, String cardNo, String password, Handler handler) {
		this.context = context;
		this.cardNo = cardNo;
		this.password = password;
		this.handler = handler;
	}

	@Override
	public void run() {
		String result;
		ApiRequest apiRequest;
		Message message = new Message();
		if (!ApiRequest.isNetworkAvailable(context)) {
			message.what = 2;
		} else {
			// Both values go through Uri.encode, so characters such as & or = in the password
			// cannot split the query string.
			apiRequest = new ApiRequest("user", "login",
					"cardno=" + Uri.encode(cardNo) + "&pwd=" + Uri.encode(password));
			result = apiRequest.request(true);
			if (result == null) {
				message.what = 2;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if (!status.equals("200")) {
						message.what = 5;
					} else {
						jsonObject = jsonObject.getJSONObject("data");
						if (jsonObject.getBoolean("type")) {
							// 登录成功
							message.what = 3;
							JSONObject userInfoJsonObject = jsonObject.getJSONObject("user_info");
							StuInfo stuInfo = new com.google.gson.Gson()
									.fromJson(userInfoJsonObject.toString(), StuInfo.class);
							// After Gson fills the StuInfo from user_info, the entered password is
							// set on it, so the receiver gets the credential together with the
							// user data.
							stuInfo.setCardPwd(password);
							message.obj = stuInfo;
						} else {
							// 登录失败
							message.what = 5;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 1;
				}
			}
		}
		handler.sendMessage(message);
	}

}
