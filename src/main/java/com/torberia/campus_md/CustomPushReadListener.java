/*
 * Dialog button listener for accepting a push message: it hands the message's task and the
 * activity to PushRouter, then records a custom_push_read analytics event carrying the given text
 * under the title key.
 */
package com.torberia.campus_md;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;
import com.torberia.umeng.model.PopupTask;
import com.torberia.umeng.push.PushRouter;

import java.util.HashMap;

class CustomPushReadListener implements DialogInterface.OnClickListener{
	final BusSquare activity;
	final PopupTask pushMessage;
	final String title;
	
	CustomPushReadListener(BusSquare activity,PopupTask pushMessage,String title){
		this.activity = activity;
		this.pushMessage = pushMessage;
		this.title = title;
	}
	
	public void onClick(DialogInterface dialog, int which) {

		PushRouter.route(pushMessage, activity);

		HashMap<String, String> map = new HashMap<>();
		map.put("title", title);
		MobclickAgent.onEvent(activity, "custom_push_read", map);
	}

}
