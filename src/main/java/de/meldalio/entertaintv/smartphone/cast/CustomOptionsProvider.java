/*
 * Builds the Cast framework configuration. The notification gets a custom actions provider and a
 * ten-second skip step, and CastActionIntentReceiver handles its media intents.
 * CastExpandedControlsActivity serves as both the notification target and the expanded controller.
 * The receiver app is relaunched even when it is already running.
 */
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
import com.google.android.gms.cast.framework.SessionProvider;

import de.meldalio.entertaintv.smartphone.activities.CastExpandedControlsActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CustomOptionsProvider implements CastOptionsProvider {

  /**
   * TimeUnit converts 10 seconds to 10000 ms, the skip step for the notification's seek actions.
   */
  public static final long NOTIFICATION_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);

  public CustomOptionsProvider() {
  }

  @Override
  public CastOptions getCastOptions(Context context) {
    // The icon, actions provider and target activity decide what the media notification shows and
    // which screen a tap opens.
    NotificationOptions notificationOptions = new com.google.android.gms.cast.framework.media.NotificationOptions.Builder()
            .setSmallIconDrawableResId(DrawableIds.ic_notification_chromecast)
            .setNotificationActionsProvider(new NotificationActionProvider(context))
            .setTargetActivityClassName(CastExpandedControlsActivity.class.getName())
            .setSkipStepMs(NOTIFICATION_INTERVAL_MS)
            .build();

    CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setMediaIntentReceiverClassName(CastActionIntentReceiver.class.getName())
            .setExpandedControllerActivityClassName(CastExpandedControlsActivity.class.getName())
            .build();

    // Relaunching replaces an already running receiver app instead of joining it.
    LaunchOptions launchOptions = new LaunchOptions.Builder()
            .setRelaunchIfRunning(true)
            .build();

    return new CastOptions.Builder()
            .setLaunchOptions(launchOptions)
            .setReceiverApplicationId(CastUtils.getCastReceiverAppId())
            .setCastMediaOptions(mediaOptions)
            .build();
  }


  @Override
  public List<SessionProvider> getAdditionalSessionProviders(Context context) {
    // Returns null; no additional session providers are supplied.
    return null;
  }
}
