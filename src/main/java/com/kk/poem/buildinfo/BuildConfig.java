package com.kk.poem.buildinfo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kk.poem.djhjcpx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 503;
  public static final String VERSION_NAME = "1.9.2";
}
