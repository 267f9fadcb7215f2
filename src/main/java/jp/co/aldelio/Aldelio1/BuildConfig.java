package jp.co.aldelio.Aldelio1;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.aldelio.Paykezh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 400050;
  public static final String VERSION_NAME = "4.0.5";
  public static final String API_URL = "https://api.shopservice.example";
  public static final String API_COLUMN_URL = "https://column.shopservice.example";
  public static final String SENTRY_URL = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
  public static final String API_PORT = "443";
  public static final String STORE_URL = "https://store.shopservice.example";
  public static final boolean ZH_MODE = Boolean.parseBoolean("true");
}
