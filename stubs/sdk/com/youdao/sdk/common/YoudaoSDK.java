// Stand-in for the Youdao ad SDK (com.youdao.sdk.common.YoudaoSDK): no ads are loaded.
package com.youdao.sdk.common;

import android.content.Context;

public class YoudaoSDK {
    public static void init(Context context) {
    }
}
