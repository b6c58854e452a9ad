/*
 * Routes app analytics events to the Adjust SDK, mapping each known EventHit to a fixed Adjust
 * event token and forwarding it while tracking is on. init builds an AdjustConfig (sandbox for
 * debug builds, production otherwise), starts the SDK in offline mode and registers the push
 * token. setIdToken later switches between online sending, offline storage and disabled, according
 * to the user's consent. The volatile isAdjustEnabled flag mirrors those switches and gates
 * handleEvent, while start and stop pass lifecycle on to the SDK's onResume and onPause.
 */
package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.firebase.messaging.FirebaseMessaging;

import de.meldalio.entertaintv.services.definition.AdjustTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.Hit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.services.util.PermissionHelper;
import de.meldalio.entertaintv.services.util.Utils;
import de.meldalio.entertaintv.services.utils.FcmTokenHelper;
import de.meldalio.entertaintv.services.utils.AppSettings;

import app.core3.SessionApplication;
import logging.Logger;

public class AdjustServiceImpl implements AdjustTracker {

  private static final String TAG = AdjustServiceImpl.class.getSimpleName();

  private static final String APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

  /**
   * Written by the three mode helpers and read by isEnabled; volatile so a write made on one
   * thread is seen by handleEvent on another.
   */
  private volatile boolean isAdjustEnabled;

  /**
   * Clears the flag before switching the SDK off, so handleEvent stops mapping events even while
   * the SDK call is still running.
   */
  private void disableTrackingAndDeleteLocalData() {
    isAdjustEnabled = false;
    Adjust.disable();
  }

  /**
   * Leaves offline mode before enabling, so events are sent rather than held on the device.
   */
  private void enableTrackingAndSendEventsToTheCloud() {
    Adjust.switchBackToOnlineMode();
    Adjust.enable();
    isAdjustEnabled = true;
  }

  /**
   * Default mode while consent is unknown: the SDK is enabled but kept offline, so events are held
   * locally instead of being sent.
   */
  private void enableTrackingAndStoreEventsLocally() {
    Adjust.switchToOfflineMode();
    Adjust.enable();
    isAdjustEnabled = true;
  }

  /**
   * Uses the token cached in AppSettings when present; otherwise asks Firebase for one and hands
   * the result through FcmTokenHelper to setPushNotificationsToken when the task completes, so in
   * that case the token is set asynchronously.
   */
  private void sendPushNotificationsToken() {
    String pushToken = AppSettings.getPushNotificationsToken();
    if (TextUtils.isEmpty(pushToken)) {
      // No stored token yet: request it from Firebase
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
          FcmTokenHelper.getFcmToken(this::setPushNotificationsToken)
      );
    } else {
      setPushNotificationsToken(pushToken);
    }
  }

  private void setPushNotificationsToken(String token) {
    Logger.d(TAG, "Setting push notifications token");
    Adjust.setPushToken(token, SessionApplication.getAppContext());
  }

  // ---

  @Override
  public boolean isEnabled() {
    // The field follows the enable and disable calls made by this class, so it is current as soon
    // as init or setIdToken has run.
    return isAdjustEnabled;
  }

  @Override
  public void init() {
    // Debug builds report to the Adjust sandbox and also get verbose SDK logging below; release
    // builds report to production.
    String environment = Utils.isDebugBuild()
        ? AdjustConfig.ENVIRONMENT_SANDBOX
        : AdjustConfig.ENVIRONMENT_PRODUCTION;
    AdjustConfig config = new AdjustConfig(SessionApplication.getAppContext(), APP_TOKEN, environment, true);
    config.enablePreinstallTracking();

    if (Utils.isDebugBuild()) {
      config.setLogLevel(LogLevel.VERBOSE);
    }

    // The SDK is initialised before the mode switch and push token below, which both act on the
    // running SDK.
    Adjust.initSdk(config);
    // Starts offline until setIdToken supplies the user's consent state.
    enableTrackingAndStoreEventsLocally();
    sendPushNotificationsToken();
  }

  @Override
  public void start() {
    Adjust.onResume();
  }

  @Override
  public void stop() {
    Adjust.onPause();
  }

  /**
   * A null token keeps offline storage; with a token, PermissionHelper chooses between sending and
   * disabling. For example, a signed-in user who declined tracking ends with isAdjustEnabled
   * false, so handleEvent ignores every later event.
   */
  @Override
  public void setIdToken(IdToken idToken) {
    if (idToken == null) {
      enableTrackingAndStoreEventsLocally();
    } else {
      if (PermissionHelper.isAdjustTrackingEnabled(idToken)) {
        enableTrackingAndSendEventsToTheCloud();
      } else {
        disableTrackingAndDeleteLocalData();
      }
    }
  }

  @Override
  public void handleEvent(Hit event, HitParameters parameter) {
    // Do nothing. We will use the #handleEvent(Hit event)
  }

  @Override
  public void handleEvent(Hit eventHit) {
    // Only EventHit values are mapped; other Hit types, and any event while tracking is off, are
    // dropped without a log.
    if (isEnabled() && eventHit instanceof EventHit) {
      EventHit event = (EventHit) eventHit;
      String eventToken = null;

      // Each case assigns one Adjust event token; a value with no case keeps the token null, only
      // logs a warning and sends nothing.
      switch (event) {

        // App lifecycle
        case START: {
          eventToken = "c1j517"; // App Start
          break;
        }

        // Onboarding
        case LOGIN_TAPPED: {
          eventToken = "zeasex"; // Login tapped
          break;
        }
        case LOGIN_SUCCESS: {
          eventToken = "89qhsk"; // Login success
          break;
        }
        case STAY_LOGGED_IN: {
          eventToken = "msx78b"; // Stay logged in
          break;
        }
        case FREE_MONTH_STARTED: {
          eventToken = "myqi8z"; // Free month started
          break;
        }

        // Navigation
        case MENU_TV: {
          eventToken = "g7a376"; // Menu: TV
          break;
        }
        case MENU_MEGATHEK: {
          eventToken = "dc9w28"; // Menu: Megathek
          break;
        }
        case MENU_MAGENTATV_PLUS: {
          eventToken = "tpwn5c"; // Menu: MagentaTV+
          break;
        }
        case MENU_MOVIES: {
          eventToken = "85s94s"; // Menu: Movies
          break;
        }
        case MENU_SERIES: {
          eventToken = "eha62m"; // Menu: Series
          break;
        }
        case MENU_KIDS: {
          eventToken = "1itd7j"; // Menu: Kids
          break;
        }
        case MENU_MUSIC: {
          eventToken = "utl9pj"; // Menu: Music
          break;
        }
        case MENU_SPORT: {
          eventToken = "f1vu4j"; // Menu: Sport
          break;
        }
        case TAB_SEARCH: {
          eventToken = "ykdq9f"; // TAB: Search
          break;
        }
        case TAB_MINE: {
          eventToken = "i4xwxr"; // TAB: My
          break;
        }
        case TAB_EPG: {
          eventToken = "n5kvzz"; // TAB: Epg
          break;
        }

        // Local cast
        case CAST_TAPPED: {
          eventToken = "6hi5ly"; // Cast tapped
          break;
        }
        case CAST_PLAYBACK: {
          eventToken = "ozqxj6"; // Cast stream playback
          break;
        }

        // Menu within "mine"
        case MY_VIDEOS: {
          eventToken = "uo50p4"; // Menu: My videos
          break;
        }
        case SETTINGS: {
          eventToken = "fakrev"; // Menu: Settings
          break;
        }
        case MY_WATCHLIST: {
          eventToken = "1rn41s"; // Menu: My Watchlist
          break;
        }
        case OPTIONS: {
          eventToken = "8001ym"; // Menu: Options
          break;
        }
        case REMOTE_CONTROL: {
          eventToken = "iuagz6"; // Menu: Remote control
          break;
        }
        case SHIFT_TO_TV: {
          eventToken = "4m6d7v"; // Menu: Shift to TV
          break;
        }

        // Settings
        case OPT_IN_PRODUCT_IMPROVEMENT: {
          eventToken = "d3vfbg"; // Opt-in to Product Improvement
          break;
        }
        case OPT_OUT_PERSONAL_RECOMMENDATION: {
          eventToken = "altgse"; // Opt-out to Personal Recommendation
          break;
        }

        // Player
        case BINGE_WATCHING_AUTOMATIC: {
          eventToken = "2i37au"; // Automatic binge watching
          break;
        }
        case BINGE_WATCHING_USER: {
          eventToken = "10492l"; // Binge watching (by user)
          break;
        }

        default:
          Logger.w("Unknown event");
          break;
      }

      // Catches the default branch: with a null token trackEvent is skipped. For START the log
      // reads "Sending event (START: <token>)" and exactly one AdjustEvent is tracked.
      if (!TextUtils.isEmpty(eventToken)) {
        Logger.i(TAG, "Sending event (" + event + ": " + eventToken + ")");
        Adjust.trackEvent(new AdjustEvent(eventToken));
      }
    }
  }

}
