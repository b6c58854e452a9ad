/*
 * Base activity that gives subclasses cast support through a CastDelegate created in onCreate. It
 * wraps every content view with a mini controller, adds the cast menu item, and attaches the
 * delegate's listeners on resume and detaches them on pause. Once a session is connected,
 * setupCastMessageListener routes the app's custom-namespace messages to handleCastMessage, which
 * may start device replacement, a PIN challenge or hide the cast bottom sheet. Device replacement
 * either calls the device management service, keeping the request in pendingRequest so onPause can
 * cancel it, or shows an overlay, and both paths resend the setup message while still connected.
 */
package de.meldalio.entertaintv.smartphone.activities;

import app.core.ServiceLocator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import app.core3.DeviceIdProvider;
import app.core3.SessionApplication;
import logging.Logger;
import app.resources.StringResources;

import cast.CastDelegate;
import cast.CastMessageReceiver;
import cast.CastUtils;
import cast.PlaybackStatus;

import com.google.android.gms.cast.framework.CastSession;

import de.meldalio.entertaintv.smartphone.components.BottomSheet;
import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.ReplaceDeviceOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.service.model.CastMessage;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.WindowInsetsManager;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.io.IOException;

public abstract class BaseCastActivity extends AppCompatActivity {

  /**
   * Null when CastDelegate construction throws in onCreate; the lifecycle and setContentView
   * overrides check for that before using it.
   */
  protected CastDelegate castManager;
  /**
   * Handle of the running replaceDevice call; each new request overwrites it, and onPause cancels
   * and clears it.
   */
  Cancellable pendingRequest;
  /**
   * Receiver registered for the cast messages, so onDestroy can detach this activity from it.
   */
  private CastMessageReceiver messageReceiver;

  /**
   * Resends the setup message to the session captured when the flow started, and only while the
   * delegate still reports a connection.
   */
  private void onReplaceDeviceSuccess(CastSession session, Void unused) {
    if (castManager.isConnected()) {
      CastUtils.sendSetupMessage(session);
    }
  }

  /**
   * Shows the same error snackbar whatever the exception was.
   */
  private void onReplaceDeviceFailure(Exception ignore) {
    Snackbar.error(this, LocalizedText.getResourceText(StringResources.player_cc_msg_no_device_to_replace));
  }

  /**
   * The devicesReplaced flag is not consulted, so setup is resent whenever the overlay closes
   * while still connected.
   */
  private void onReplaceOverlayGone(CastSession session, boolean devicesReplaced) {
    if (castManager.isConnected()) {
      CastUtils.sendSetupMessage(session);
    }
  }

  /**
   * Every message goes to the error handler first, even one without a status. The replace-device
   * and PIN statuses are tested before the generic substring test, so they take priority.
   */
  private void handleCastMessage(CastMessageReceiver receiver, CastMessage message) {
    CastUtils.handleErrorMessage(this.castManager.getActivity(), message);

    if (TextUtils.isEmpty(message.getStatus())) {
      return;
    }

    PlaybackStatus status = PlaybackStatus.fromString(message.getStatus());

    if (PlaybackStatus.AUTH_REPLACE_DEVICE_NEEDED == status) {
      this.startReplaceDeviceFlow();
    } else if (PlaybackStatus.PLAYBACK_PIN_REQUEST == status) {
      CastUtils.handlePinChallenge(this.castManager);
    } else if (message.getStatus().toLowerCase().contains("error")) {
      receiver.setListener(null);
    } else if (PlaybackStatus.IDLE == status) {
      this.hideBottomSheet();
    }
  }

  /**
   * Shortcut for activities that have an action bar.
   */
  public boolean showCastControls() {
    return showCastControlsIfPossible(true);
  }

  /**
   * Schedules the cast tutorial when the cast state is not 1 and none of the overlays 1001 to 1004
   * is showing. Every path returns false.
   */
  public boolean showCastControlsIfPossible(boolean hasActionBar) {
    if (this.castManager != null) {
      com.google.android.gms.cast.framework.CastContext castContext = this.castManager.getCastContext();
      if (castContext != null) {
        int categoryForCast = castContext.getCastState();
        if (categoryForCast != 1 && !FullScreenOverlay.isShowingAny(this, 1001, 1002, 1003, 1004)) {
          CastUtils.scheduleTutorial(this, hasActionBar);
        }
      }
    }

    return false;
  }

  public MenuItem getCastMenuItem() {
    return this.castManager != null ? this.castManager.getMenuItem() : null;
  }

  /**
   * Only the sheet with id 1007 is hidden; any other sheet stays visible.
   */
  protected void hideBottomSheet() {
    BottomSheet sheet = BottomSheet.getInstance(this);
    if (sheet != null && sheet.getSheetId() == 1007) {
      sheet.hide();
    }
  }

  /**
   * The session is captured once, so both callbacks act on that session even if the current
   * session changes later.
   */
  public void startReplaceDeviceFlow() {
    Logger.debug("CastActivity", "ReplaceDeviceNeeded");
    final CastSession replaceDeviceSession = this.castManager.getCurrentSession();
    if (replaceDeviceSession == null) {
      return;
    }

    LocalizedText.getError("2002000");
    // Non-VOD-only accounts go through the service, passing the cast device id plus an array of it
    // and this phone's device id. VOD-only accounts get the overlay instead.
    if (!ServiceLocator.authManager.isVodOnly()) {
      pendingRequest = ServiceLocator.dcpService.deviceManagementService().async().replaceDevice(
              false,
              false,
              CastUtils.fetchCastDeviceId(),
              new String[]{
                      CastUtils.fetchCastDeviceId(),
                      DeviceIdProvider.getDeviceId(SessionApplication.getAppContext())},
              (v) -> {
                onReplaceDeviceSuccess(replaceDeviceSession, v);
              },
              (e) -> {
                onReplaceDeviceFailure(e);
              }
      );
    } else {
      new ReplaceDeviceOverlay(this, true).setGoneListener((devicesReplaced) -> {
        onReplaceOverlayGone(replaceDeviceSession, devicesReplaced);
      }).show();
    }
  }

  /**
   * Does nothing unless connected. The field is set only after registration succeeds, so onDestroy
   * detaches only a receiver that was actually registered.
   */
  protected void setupCastMessageListener() {
    if (castManager != null && castManager.isConnected()) {
      Logger.info("CastActivity", "Setting up cast message listener");
      final CastMessageReceiver receiver = new CastMessageReceiver();
      receiver.setListener((message -> {
        handleCastMessage(receiver, message);
      }));
      try {
        castManager.getCurrentSession().setMessageReceivedCallbacks("urn:x-cast:de.meldalio.entertaintv.cast", receiver);
        messageReceiver = receiver;
      } catch (IOException e) {
        // On failure the error is logged and messageReceiver keeps its previous value.
        Logger.warn("CastActivity", e);
      }
    }
  }

  /**
   * Ignored when there is no delegate.
   */
  public void handleCastMenuItem(MenuItem item) {
    if (this.castManager != null) {
      this.castManager.setMenuItem(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Installed before the delegate is created, so the insets handling applies even if the
    // delegate fails.
    ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), WindowInsetsManager.createInsetsListener(getWindow(), false, "CastActivity"));
    // A construction failure is logged, not rethrown, so the activity keeps running without cast
    // support and castManager stays null.
    try {
      castManager = new CastDelegate(this);
      castManager.setMiniControllerEnabled(false);
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  @Override
  protected void onDestroy() {
    // The receiver stays on the session, where a later activity may have replaced it, but no
    // longer reaches this activity.
    if (messageReceiver != null) {
      messageReceiver.setListener(null);
    }
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // When a delegate exists, its result replaces the one from super.
    boolean handled = super.onCreateOptionsMenu(menu);
    if (this.castManager != null) {
      handled = this.castManager.addCastMenuItem(menu);
    }
    return handled;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancels before clearing. When no request is pending, null is passed.
    TaskCanceller.cancelIfPossible(pendingRequest);
    pendingRequest = null;
    if (castManager != null) {
      // Pairs with addListeners in onResume, so the listeners are attached only while the activity
      // is resumed.
      castManager.removeListeners();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (this.castManager != null) {
      this.castManager.addListeners();
      // Every resume rechecks whether the tutorial should be scheduled.
      this.showCastControls();
    }
  }

  @Override
  public void setContentView(View view) {
    // All three setContentView overloads route through the delegate so the content sits inside the
    // mini controller container; without a delegate the view is set unchanged.
    super.setContentView(this.castManager != null ? this.castManager.wrapWithMiniController(view) : view);
  }

  @Override
  public void setContentView(int resId) {
    if (this.castManager != null) {
      super.setContentView(this.castManager.inflateWithMiniController(resId));
    } else {
      super.setContentView(resId);
    }
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    if (this.castManager != null) {
      super.setContentView(this.castManager.wrapWithMiniController(view), params);
    } else {
      super.setContentView(view, params);
    }
  }

}
