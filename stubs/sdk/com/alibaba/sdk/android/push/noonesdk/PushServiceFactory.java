// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory): hands out a
// push channel that reaches no server; registering always fails, so no device id is issued.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static CloudPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new LocalCloudPushService();
        }
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static class LocalCloudPushService implements CloudPushService {
        @Override
        public void setLogLevel(int level) {
        }

        @Override
        public void onAppStart() {
        }

        @Override
        public void setNotificationLargeIcon(Bitmap icon) {
        }

        @Override
        public void setNotificationSmallIcon(int iconId) {
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            callback.onFailed("-1", "no push server");
        }

        @Override
        public String getDeviceId() {
            return null;
        }
    }
}
