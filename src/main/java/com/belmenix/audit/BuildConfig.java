package com.belmenix.audit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belmenix.audit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 61;
  public static final String VERSION_NAME = "2.21.164";
  public static final String HOST_SERVER = "https://api.service.example/v4";
  public static final boolean PRODUCTION_MODE = true;
  public static final String MODULE_PATH = "/Users/builder/work/project/app";
}
