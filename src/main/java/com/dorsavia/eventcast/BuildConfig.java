package com.dorsavia.eventcast;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "org.example.campusapp";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "campusapp";
  public final static int VERSION_CODE = 12156327;
  public final static String VERSION_NAME = "";
}
