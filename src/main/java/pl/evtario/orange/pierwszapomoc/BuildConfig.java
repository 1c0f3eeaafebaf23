package pl.evtario.orange.pierwszapomoc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.evtario.orange.pierwszapomoc";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.4.10";
  public static final int VERSION_CODE = 344;
}
