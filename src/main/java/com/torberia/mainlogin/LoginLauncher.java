package com.torberia.mainlogin;

import android.content.Context;
import android.content.Intent;

/**
 * 打开登录页面或账号绑定页面
 */
public class LoginLauncher {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, JwcLoginActivity.class));
    }

    public static void launchBind(Context context) {
        context.startActivity(new Intent(context, AccountBindingActivity.class));
    }
}
