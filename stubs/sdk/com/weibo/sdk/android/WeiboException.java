// Stand-in for the old Sina Weibo SDK exception (com.weibo.sdk.android.WeiboException).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
