package com.belbetix.test;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "mrbeeapps.slenderman";
  public final static String BUILD_TYPE = "release";
  public final static int VERSION_CODE = 2;
  public final static String VERSION_NAME = "2.0";
}
