package de.hr.hrradio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.konsole_labs.hr.android.hrinfo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hrinfo";
  public static final int VERSION_CODE = 147;
  public static final String VERSION_NAME = "2.5.13";
}
