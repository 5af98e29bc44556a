package com.tormetra.app;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.tormetra.app";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "1.0";
    public static final String SERVERURL = "http://203.0.113.10/";
    public static final String SERVERCOMMONURL = "http://apitest.example/";
    public static final int APP_TYPE = 0;
    public static final boolean APP_DEBUG = true;
}
