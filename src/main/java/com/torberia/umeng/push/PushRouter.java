package com.torberia.umeng.push;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.torberia.bus.commen.ProgressWebviewActivity;
import com.torberia.umeng.model.PopupTask;

/**
 * 执行推送弹窗的任务:有link时用网页打开,否则打开activity指定的应用内页面
 */
public class PushRouter {

    public static void route(PopupTask task, Activity activity) {
        if (task == null) {
            return;
        }
        Intent intent;
        if (!TextUtils.isEmpty(task.getLink())) {
            intent = new Intent(activity, ProgressWebviewActivity.class);
            intent.putExtra("link", task.getLink());
            intent.putExtra("title", task.getTitle());
        } else if (!TextUtils.isEmpty(task.getActivity())) {
            intent = new Intent();
            intent.setClassName(activity, task.getActivity());
        } else {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("PushRouter", "route failed: " + task.getActivity(), e);
        }
    }
}
