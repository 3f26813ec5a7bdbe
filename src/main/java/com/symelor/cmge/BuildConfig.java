package com.symelor.cmge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.symelor.cmgeHYYB";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cmgeHYYB";
  public static final int VERSION_CODE = 104;
  public static final String VERSION_NAME = "3.18.4";
  public static final boolean LOG_DEBUG = false;
}
