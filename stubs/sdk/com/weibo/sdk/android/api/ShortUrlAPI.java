// Stand-in for the old Sina Weibo SDK short-URL API (com.weibo.sdk.android.api.ShortUrlAPI): shortens nothing and
// reports "not authorised" through the listener's onError.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class ShortUrlAPI {
    public ShortUrlAPI(Oauth2AccessToken token) {
    }

    public void shorten(String[] longUrls, RequestListener listener) {
        listener.onError(new WeiboException("not authorised"));
    }
}
