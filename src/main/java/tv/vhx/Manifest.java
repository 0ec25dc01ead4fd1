package tv.vhx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission names are prefixed with the application ID.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="tv.vhx.sampleapp.C2D_MESSAGE";
    public static final String SYSTEM_ALERT_WINDOW="tv.vhx.sampleapp.SYSTEM_ALERT_WINDOW";
  }
}
