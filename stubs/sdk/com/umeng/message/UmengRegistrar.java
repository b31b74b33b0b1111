// Stand-in for the Umeng push SDK (com.umeng.message.UmengRegistrar): no device is registered, so there is no id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
