/*
 * Resolves a FLAG_IMMUTABLE value once, at class load, that callers can OR into PendingIntent
 * flags, and forwards broadcast creation to PendingIntent.getBroadcast unchanged.
 */
package app.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntentCompat {

  public final static int FLAG_IMMUTABLE;

  static {
    final int flagImmutable;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flagImmutable = PendingIntent.FLAG_IMMUTABLE;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Preview builds of S and later still report SDK 30
      final String codeName = Build.VERSION.CODENAME;
      // A one-letter codename from S to Z counts as S or later, so 'T' gives the flag, while a
      // release build's "REL" (length 3) gives 0.
      flagImmutable = codeName.length() == 1 && codeName.charAt(0) >= 'S' && codeName.charAt(0) <= 'Z' ? PendingIntent.FLAG_IMMUTABLE : 0;
    } else {
      flagImmutable = 0;
    }
    FLAG_IMMUTABLE = flagImmutable;
  }

  /**
   * Flags pass through as given; FLAG_IMMUTABLE is not added here, so callers must include it
   * themselves.
   */
  public static PendingIntent getBroadcast(final Context context, final int requestCode, final Intent intent, final int flags) {
    return(PendingIntent.getBroadcast(context, requestCode, intent, flags));
  }

}
