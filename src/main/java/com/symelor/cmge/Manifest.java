package com.symelor.cmge;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Custom permission name from the app manifest, kept as a string constant.
   */
  public static final class permission {
    public static final String quicksdk_packName = "com.dalvolin.permission.USE_SDK.quicksdk_packName";
  }
}
