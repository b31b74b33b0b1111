/*
 * Fetches the value from the "member"/"get_week" API on a background thread. It sends what 1 with
 * data.data as the "week" Bundle string, or what 0 when status is not 200 or the JSON is
 * malformed.
 */
package com.torberia.schedule.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberia.bus.commen.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekFetchThread extends Thread {

    private Handler handler;

    public WeekFetchThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // A plain new Message still works because sendMessage sets the handler as its target. No
        // network check is made first.
        Message msg = new Message();
        try {
            ApiRequest apiRequest = new ApiRequest("member", "get_week");
            JSONObject jsonObject = new JSONObject(apiRequest.request(true));
            if (jsonObject.getInt("status") != 200) {
                msg.what = 0;
            } else {
                msg.what = 1;
                jsonObject = jsonObject.getJSONObject("data");
                Bundle bundle = new Bundle();
                bundle.putString("week", jsonObject.get("data").toString());
                msg.setData(bundle);
            }
        } catch (JSONException e) {
            msg.what = 0;
        }
        handler.sendMessage(msg);
    }
}
