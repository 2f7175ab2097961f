package com.synelin.proximity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.synelin.ikv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ikv";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.0.15";
}
