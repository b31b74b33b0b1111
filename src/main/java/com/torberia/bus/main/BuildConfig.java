package com.torberia.bus.main;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torberia.bus.main";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "wandoujia";
    public static final int VERSION_CODE = 35;
    public static final String VERSION_NAME = "2.0";
}
