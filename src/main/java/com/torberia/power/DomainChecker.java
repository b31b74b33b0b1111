package com.torberia.power;

import android.net.Uri;
import android.util.Log;

import com.torberia.bus.commen.BaseJSBridge;

/**
 * 对方法访问白名单的检查
 */
class DomainChecker implements BaseJSBridge.UrlAllowedCallback {
    final PowerHomeActivity activity;

    DomainChecker(PowerHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isUrlAllowed() {
        String mUrl=activity.webClient.getCurrentUrl();
        Log.d("PowerHome", "mUrl:" + mUrl);
        String host = Uri.parse(mUrl).getHost();
        // The suffix includes the dot, so "wechat.campus.example" passes and a bare
        // "campus.example" host does not.
        return (host != null && host.endsWith(".campus.example"))||mUrl.startsWith("file:///");
    }
}
