package com.teltario.lib.purchase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teltario.lib.purchase";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fulldpi";
  public static final int VERSION_CODE = 1500000145;
  public static final String VERSION_NAME = "0.0.0.29_190215";
}
