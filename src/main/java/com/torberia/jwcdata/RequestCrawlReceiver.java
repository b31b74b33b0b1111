/*
 * Starts the background update service as a foreground service whenever this receiver gets a
 * broadcast, whatever the intent holds.
 */
package com.torberia.jwcdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torberia.jwcdata.service.SilentlyUpdateService;

public class RequestCrawlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("iz_v3", "RequestCrawlReceiver receive request");
        SilentlyUpdateService.launch(context, true);
    }
}
