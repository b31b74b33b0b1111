/*
 * Click handler for the first-use declaration broadcast: it logs a "bc_read" analytics event
 * titled with the declaration and records "-1" as the read version in AppPreferences. It then
 * opens the declaration page in ProgressWebviewActivity and hides the broadcast view.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ProgressWebviewActivity;

import java.util.HashMap;

class BroadcastDeclareListener implements View.OnClickListener {
    final BroadCastView mView;
    final Context mContext;
    final AppPreferences mPrefs;

    BroadcastDeclareListener(BroadCastView view, Context context, AppPreferences prefs) {
        this.mView = view;
        mContext = context;
        mPrefs = prefs;
    }

    @Override
    public void onClick(View view) {
        HashMap<String,String> map = new HashMap<>();
        map.put("title","关于首次使用校园助手的声明");
        MobclickAgent.onEvent(mContext,"bc_read",map);
        mPrefs.setBroadcastReadVer("-1");
        Intent intent = new Intent(mContext, ProgressWebviewActivity.class);
        intent.putExtra("link", "http://campus.example/pages/declare.html");
        mContext.startActivity(intent);
        // Hiding the view after starting the page keeps it gone when the user comes back.
        mView.setVisibility(View.GONE);
    }
}
