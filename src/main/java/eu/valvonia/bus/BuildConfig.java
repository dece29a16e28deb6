package eu.valvonia.bus;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String API_TOKEN = "YOUR_API_TOKEN";
  public static final String APPLICATION_ID = "sk.mediatex.mhd.ke";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kosice";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1";
}
