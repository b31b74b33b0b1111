/*
 * Click handler for a broadcast that links to a web page. It sends a "bc_read" analytics event
 * with the broadcast title and stores mReadVersion through setBroadcastReadVer. It then opens the
 * link in ProgressWebviewActivity and hides the broadcast view. Unlike BroadcastDeclareListener,
 * the title, read version and link all come from the constructor.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ProgressWebviewActivity;

import java.util.HashMap;

class BroadcastLinkListener implements View.OnClickListener {
    final BroadCastView mView;
    final String mTitle;
    final Context mContext;
    final AppPreferences mPrefs;
    final String mReadVersion;
    final String mLink;

    BroadcastLinkListener(BroadCastView view, String title, Context context,
                                 AppPreferences prefs, String readVersion, String link) {
        mView = view;
        mTitle = title;
        mContext = context;
        mPrefs = prefs;
        mReadVersion = readVersion;
        mLink = link;
    }

    @Override
    public void onClick(View view) {
        HashMap<String,String> map = new HashMap<>();
        map.put("title",mTitle);
        MobclickAgent.onEvent(mContext,"bc_read",map);
        mPrefs.setBroadcastReadVer(mReadVersion);
        Intent intent = new Intent(mContext, ProgressWebviewActivity.class);
        intent.putExtra("link", mLink);
        mContext.startActivity(intent);
        mView.setVisibility(View.GONE);
    }
}
