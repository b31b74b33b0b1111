// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.CloudPushService): the push channel.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.graphics.Bitmap;

public interface CloudPushService {
    void setLogLevel(int level);

    void onAppStart();

    void setNotificationLargeIcon(Bitmap icon);

    void setNotificationSmallIcon(int iconId);

    void register(Context context, CommonCallback callback);

    String getDeviceId();
}
