package com.draremex.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean isDev = false;
  public static final String APPLICATION_ID = "taxi_905.drive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TAXI_905";
  public static final int VERSION_CODE = 2334191;
  public static final String VERSION_NAME = "2.33.91";
public static final String APPUPDATE = "http://app-vendor.example/app/";
public static final String POLITIC = "https://app-vendor.example/company/privacypolicy/";
public static final String REGURL = null;
}
