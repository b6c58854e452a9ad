package de.meldalio.entertaintv.smartphone.cast;

import android.content.Context;

import app.resources.DrawableIds;

import cast.CastUtils;
import cast.NotificationActionProvider;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import cast.session.CastOptionsProvider;
import cast.session.SessionProvider;

import de.meldalio.entertaintv.smartphone.activities.CastExpandedControlsActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomOptionsProvider implements CastOptionsProvider {

  /**
   * Notification interval in milliseconds: 10 seconds gives 10,000.
   */
  public static final long NOTIFICATION_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);

  public CustomOptionsProvider() {
  }

  @Override
  public CastOptions getCastOptions(Context context) {
    // The notification uses NotificationActionProvider for its actions and opens
    // CastExpandedControlsActivity.
    NotificationOptions notificationOptions = new com.google.android.gms.cast.framework.media.NotificationOptions.a_2()
            .d(DrawableIds.ic_notification_chromecast)
            .b(new NotificationActionProvider(context))
            .e(CastExpandedControlsActivity.class.getName())
            .c(NOTIFICATION_INTERVAL_MS)
            .a();

    CastMediaOptions mediaOptions = new CastMediaOptions.a_2()
            .e(notificationOptions)
            .c(CastActionIntentReceiver.class.getName())
            .b(CastExpandedControlsActivity.class.getName())
            .a();

    LaunchOptions launchOptions = new LaunchOptions.a_2()
            .b(true)
            .a();

    return new CastOptions.a_2()
            .c(launchOptions)
            .d(CastUtils.getCastReceiverAppId())
            .b(mediaOptions)
            .a();
  }


  /**
   * Returns null, so no session providers are added beyond the default.
   */
  @Override
  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    return null;
  }
}
