/*
 * Saves course data passed in from outside through the broadcast extra "COURSE_DATA", using a new
 * JwcDataHelper for each broadcast.
 */
package com.torberia.jwcdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torberia.jwcdata.core.JwcDataHelper;

import org.json.JSONObject;

/**
 * 保存外部提供的课表数据
 *
 */

public class RequestSaveCourseDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d("RSCDR_iz_v3", "RequestSaveCourseDataReceiver : try to save course data");
            String jsonStr = intent.getStringExtra("COURSE_DATA");
            // The parsed object goes unused, but parsing throws on malformed JSON, so
            // saveCourseData is reached only for text that parses.
            JSONObject json = new JSONObject(jsonStr);
            JwcDataHelper helper = new JwcDataHelper(context);
            helper.saveCourseData(jsonStr);
            Log.i("RSCDR_iz_v3", "RequestSaveCourseDataReceiver : success to save course data");
        } catch (Exception e) {
            // Any failure is only printed, and the receiver returns normally.
            e.printStackTrace();
        }
    }
}
