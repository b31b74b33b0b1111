package com.torberia.ali.config;

import android.app.Application;

import com.torberia.ali.application.MainApplication;

/**
 * 额外的SDK初始化:预加载x5内核
 */
public class ExtraSdkInitializer {

    public static void init(Application app) {
        MainApplication.preinitX5WebCore(app);
    }
}
