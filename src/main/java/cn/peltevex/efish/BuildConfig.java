package cn.peltevex.efish;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.peltevex.efish";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.3";
  public static final boolean LOG_DEBUG = false;
}
