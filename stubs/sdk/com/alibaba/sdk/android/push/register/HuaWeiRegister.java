// Stand-in for the Alibaba Cloud push SDK's Huawei channel (com.alibaba.sdk.android.push.register.HuaWeiRegister).
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
