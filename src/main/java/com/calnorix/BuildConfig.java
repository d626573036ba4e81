package com.calnorix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calnorix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armPlay";
  public static final int VERSION_CODE = 448;
  public static final String VERSION_NAME = "4.0.5+448.armplay.release";
  // Fields from product flavor: armPlay
  public static final String CHROMECAST_APP_ID = "YOUR_CAST_APP_ID";
  public static final String FLAVOR_device_architecture = "arm";
  public static final String FLAVOR_store = "play";
  public static final String PLAYER_URL = "http://player.example/2.2/player.min.html";
  public static final String REST_SERVER_URL = "https://api.example/v3/";
}
