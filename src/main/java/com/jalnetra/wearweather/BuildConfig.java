package com.jalnetra.wearweather;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnetra.wearweather";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2008100010;
  public static final String VERSION_NAME = "1.0.210304";
}
