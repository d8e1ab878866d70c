package com.teltario.lib.cv.contentvendorcrypto;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.teltario.lib.cv.contentvendorcrypto";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "fulldpi";
    public static final int VERSION_CODE = 1500000020;
    public static final String VERSION_NAME = "0.0.0.4_180430";
}
