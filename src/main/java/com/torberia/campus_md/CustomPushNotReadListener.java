/*
 * Dialog button listener that records a custom_push_not_read analytics event carrying the given
 * text under the title key, and does nothing else.
 */
package com.torberia.campus_md;

import android.content.DialogInterface;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class CustomPushNotReadListener implements DialogInterface.OnClickListener{
	final BusSquare activity;
	final String title;
	
	CustomPushNotReadListener(BusSquare activity,String title){
		this.activity = activity;
		this.title = title;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, String> map = new HashMap<>();
		map.put("title", title);
		MobclickAgent.onEvent(activity,"custom_push_not_read", map);
	}
	
}
