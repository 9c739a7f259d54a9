package co.cytero.videoapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zinio.zinio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ziniotvProGoogle";
  public static final int VERSION_CODE = 383;
  public static final String VERSION_NAME = "4.43.5";
  // Fields from product flavor: ziniotvProGoogle
  public static final String FLAVOR_endpoint = "pro";
  public static final String FLAVOR_market = "google";
  public static final String FLAVOR_site = "ziniotv";
}
