package jp.co.aldelio.Aldelio1;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.aldelio.Paykezh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 400050;
  public static final String VERSION_NAME = "4.0.5";
  // -Daldelio.server.port=N points every server URL at the stand-in server on 127.0.0.1:N (README)
  private static final String SERVER_PORT = System.getProperty("aldelio.server.port");
  private static final String SERVER = "http://127.0.0.1:" + SERVER_PORT;
  public static final String API_URL = SERVER_PORT == null ? "https://api.shopservice.example" : "http://127.0.0.1";
  public static final String API_COLUMN_URL = SERVER_PORT == null ? "https://column.shopservice.example" : SERVER + "/column";
  public static final String SENTRY_URL = "https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID";
  public static final String API_PORT = SERVER_PORT == null ? "443" : SERVER_PORT;
  public static final String STORE_URL = SERVER_PORT == null ? "https://store.shopservice.example" : SERVER + "/store";
  public static final String ANALYTICS_URL = SERVER_PORT == null ? "https://www.google-analytics.com" : SERVER + "/analytics";
  public static final boolean ZH_MODE = Boolean.parseBoolean("true");
}
