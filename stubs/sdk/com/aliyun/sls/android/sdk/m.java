// Stand-in for the Aliyun log service SDK, under its obfuscated name com.aliyun.sls.android.sdk.m:
// a singleton whose a(Context) sets up log upload. Nothing is uploaded.
package com.aliyun.sls.android.sdk;

import android.content.Context;

public class m {
    private static final m instance = new m();

    public static m a() {
        return instance;
    }

    public void a(Context context) {
    }
}
