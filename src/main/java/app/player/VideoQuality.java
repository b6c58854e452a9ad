/*
 * Parses exact, case-sensitive constant names; null or any other string yields UNKNOWN.
 */
package app.player;

public enum VideoQuality {

  SD, HD, UHD, UNKNOWN;

  public static VideoQuality fromString(final String value) {
    try {
      return(VideoQuality.valueOf(value));
    } catch (final Throwable ignored) {
    }
    return(UNKNOWN);
  }
}
