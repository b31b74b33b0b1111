/*
 * Click handler that sends a "bc_read" analytics event with the broadcast title and opens the link
 * in ProgressWebviewActivity. Unlike the other broadcast listeners it stores no read version and
 * leaves the view visible, so the broadcast can be opened again.
 */
package com.torberia.campus_md.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torberia.bus.commen.ProgressWebviewActivity;

import java.util.HashMap;

class BroadcastOpenListener implements View.OnClickListener {
    final BroadCastView mView;
    final String mTitle;
    final Context mContext;
    final String mLink;

    BroadcastOpenListener(BroadCastView view, String title, Context context, String link) {
        mView = view;
        mTitle = title;
        mContext = context;
        mLink = link;
    }

    @Override
    public void onClick(View view) {
        HashMap<String,String> map = new HashMap<>();
        map.put("title",mTitle);
        MobclickAgent.onEvent(mContext,"bc_read",map);
        Intent intent = new Intent(mContext, ProgressWebviewActivity.class);
        intent.putExtra("link", mLink);
        mContext.startActivity(intent);
    }
}
