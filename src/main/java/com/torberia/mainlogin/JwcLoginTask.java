/*
 * Performs the jwc login request on a background thread and reports the outcome as a Message to
 * the given Handler. what is 2 for no network or a null response, 3 on success with a StuInfo in
 * obj, 4 when the server answers SNO_OR_PWD_EMPTY, 5 for a non-200 status or any other rejection,
 * and 1 when parsing or anything else inside the try block throws.
 */
package com.torberia.mainlogin;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JwcLoginTask implements Runnable {
    private static final String LOG_TAG = "JwcLoginThread";
    private Context context;
    private String studentNo;// 账号
    private String password; // 密码
    private Handler handler;

    public JwcLoginTask(Context context, String studentNo, String password, Handler handler) {
        this.context = context;
        this.studentNo = studentNo;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        String result;
        ApiRequest apiRequest;
        Message message = new Message();
        if (!ApiRequest.isNetworkAvailable(context)) {
            Log.d(LOG_TAG, "网络异常！");
            // 网络未连接，设置异常
            message.what = 2;
        } else {
            apiRequest = new ApiRequest("member", "login", "sno=" + studentNo + "&pwd=" + Uri.encode(password));
            result = apiRequest.request(true);
            if (result == null) {
                Log.d(LOG_TAG, "网络异常！");
                message.what = 2;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt accepts the status as a JSON number or a numeric string, so both 200
                    // and "200" reach the success branch.
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        Log.d(LOG_TAG, "其它错误！");
                        message.what = 5;
                    } else {
                        jsonObject = jsonObject.getJSONObject("data");
                        if (jsonObject.getBoolean("type")) {
                            // login success
                            Log.d(LOG_TAG, "登录成功");
                            message.what = 3;
                            JSONObject userInfoJsonObject = jsonObject.getJSONObject("user_info");
                            StuInfo stuInfo = new com.google.gson.Gson()
                                    .fromJson(userInfoJsonObject.toString(), StuInfo.class);
                            // The entered password is copied onto the StuInfo with setJwcPwd, so
                            // the receiver gets the credential together with the user info.
                            stuInfo.setJwcPwd(password);
                            message.obj = stuInfo;
                        } else {
                            // 登录失败
                            String msg = jsonObject.getString("msg");
                            // Example: status 200, type false and msg "SNO_OR_PWD_EMPTY" yield
                            // what = 4; msg "SNO_OR_PWD_WRONG" or any other text yields 5.
                            if (msg.equals("SNO_OR_PWD_EMPTY")) {
                                message.what = 4;
                                Log.d(LOG_TAG, "用户名或密码为空");
                            } else if (msg.equals("SNO_OR_PWD_WRONG")) {
                                Log.d(LOG_TAG, "用户名或密码错误");
                                message.what = 5;
                            } else {
                                Log.d(LOG_TAG, "其它错误");
                                message.what = 5;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key such as "data", "type" or "msg" makes the getter throw
                    // JSONException, which lands here and sets what = 1.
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
