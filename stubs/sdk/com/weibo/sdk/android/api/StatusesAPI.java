// Stand-in for the old Sina Weibo SDK status API (com.weibo.sdk.android.api.StatusesAPI): posts nothing and
// reports "not authorised" through the listener's onError.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
    public StatusesAPI(Oauth2AccessToken token) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onError(new WeiboException("not authorised"));
    }

    public void uploadUrlText(String content, String url, String lat, String lon, RequestListener listener) {
        listener.onError(new WeiboException("not authorised"));
    }
}
