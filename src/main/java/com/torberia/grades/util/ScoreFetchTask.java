/*
 * A Runnable that sends a student number and a URL-encoded password to the score endpoint and
 * reports the outcome to the given Handler as a single Message. The what codes are: 9 on success,
 * with the data object's JSON under the bundle key 'data'; 2 for empty credentials; 3 for wrong
 * credentials; and 0 for any other status, message or exception.
 */
package com.torberia.grades.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONObject;

import java.net.URLEncoder;

public class ScoreFetchTask implements Runnable {

    private Handler handler;
    private String studentId;
    private String password;

    public ScoreFetchTask(Handler handler,String studentId, String password) {
        this.handler = handler;
        this.studentId=studentId;
        this.password=password;
    }

    @Override
    public void run() {
        Message message = new Message();
        try{
            // Only the password is URL-encoded; the student number is inserted as given.
            ApiRequest apiRequest = new ApiRequest("jwc", "score", "sno=" + studentId + "&pwd=" + URLEncoder.encode(password, "UTF-8"));
            String result = apiRequest.request(true);
            JSONObject jsonObject = new JSONObject(result);

            int status = jsonObject.getInt("status");
            Log.e("-------------------","response ======"+jsonObject);
            if(status!=200){
                message.what=0;
            }else{

                JSONObject data = jsonObject.getJSONObject("data");
                // A true 'type' in data marks success; otherwise the 'msg' string selects the
                // error code.
                if(data.getBoolean("type")==true){
                    message.what=9;
                    Bundle bundle=new Bundle();
                    bundle.putString("data",data.toString());
                    message.setData(bundle);

                }else{
                    String msg = data.getString("msg");
                    if(msg.equals("SNO_OR_PWD_EMPTY")){
                        message.what=2;
                    }else if(msg.equals("SNO_OR_PWD_WRONG")){
                        message.what=3;
                    }else{
                        message.what=0;
                    }
                }
            }
        }catch (Exception e){
            message.what=0;
        }

        handler.sendMessage(message);
    }
}
