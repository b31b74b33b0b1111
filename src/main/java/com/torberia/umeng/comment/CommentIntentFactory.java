package com.torberia.umeng.comment;

import android.content.Context;
import android.content.Intent;

import com.torberia.assistant.Config;
import com.torberia.bus.commen.ProgressWebviewActivity;

/**
 * 评教入口：成绩显示"评教"时，用已登录的教务系统网页打开评教。
 */
public class CommentIntentFactory {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProgressWebviewActivity.class);
        intent.putExtra("link", Config.jwc_login_url);
        intent.putExtra("title", "评教");
        intent.putExtra("isNeedJwc", true);
        return intent;
    }
}
