// Stand-in for the old Sina Weibo SDK sign-in (com.weibo.sdk.android.sso.SsoHandler): there is no Weibo client or server,
// so every sign-in ends at once with "not authorised" through the listener's onError.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

public class SsoHandler {
    public SsoHandler(Activity activity, Weibo weibo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onError(new WeiboDialogError("not authorised"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
