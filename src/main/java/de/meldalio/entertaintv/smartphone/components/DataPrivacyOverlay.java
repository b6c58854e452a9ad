/*
 * Shows a full-screen data-privacy consent overlay with no back or close button and with
 * back-press disallowed, offering accept, reject and settings buttons. Accept and reject pass one
 * boolean for all three permissions to setOptInTypes. That method shows a progress dialog and
 * sends the permissions; on success it updates the ID token, hands it to analytics, saves user
 * settings and tracks an event, and the settings save then animates the overlay out. The settings
 * button animates out, sets a static flag and navigates to the opt-in screen. runningTask holds
 * the latest request so animateOut can cancel it.
 */
package de.meldalio.entertaintv.smartphone.components;

import app.core.ServiceLocator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import logging.Logger;

import de.meldalio.entertaintv.services.model.NavigationAction;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.huawei.settings.UserPermission;
import de.meldalio.entertaintv.services.util.PermissionHelper;
import de.meldalio.entertaintv.smartphone.utils.LocalizedText;
import de.meldalio.entertaintv.smartphone.utils.ShareIntents;
import de.meldalio.entertaintv.smartphone.utils.NavigationHelper;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.StringResources;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.TaskCanceller;

import java.util.HashMap;

import app.details.ProgressDialogFragment;

@SuppressLint("ViewConstructor")
public class DataPrivacyOverlay extends FullScreenOverlay {

  private ProgressDialogFragment progressDialog;
  private Cancellable runningTask;

  /**
   * Static, so it outlives this overlay; openSettings sets it to true and nothing here sets it
   * back.
   */
  private static boolean isSettingsOpened;

  public DataPrivacyOverlay(Builder builder) {
    super(builder);
  }

  /**
   * Clears the reference after dismissing, so repeated calls do nothing.
   */
  private void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismissProgress();
      progressDialog = null;
    }
  }

  public static boolean isSettingsOpened() {
    return isSettingsOpened;
  }

  /**
   * A failed permission request leaves the overlay open and shows a save-failed snackbar. A failed
   * settings save, passed animateOut true, animates the overlay out without a message.
   */
  private void onError(Exception e, boolean animateOut) {
    Logger.error(e);
    hideProgress();

    if (animateOut) {
      animateOut(false);
    } else {
      Snackbar.error(
          getContext(),
          LocalizedText.getResourceText(StringResources.settings_failed_to_save_changes));
    }
  }

  private void openSettings(Activity activity) {
    isSettingsOpened = true;
    animateOut(false);
    NavigationHelper.open(
        activity, NavigationAction.CUSTOM_DATA_PRIVACY_OPT_IN.getActionName(), null);
  }

  /**
   * Runs only after setTds succeeds and replaces runningTask with its own call; success and
   * failure both end with the overlay animating out.
   */
  private void saveHistory(HashMap<UserPermission, Boolean> map) {
    runningTask =
        ServiceLocator.huaweiService
            .settings()
            .async()
            .setUserSettings(
                PermissionHelper.getKeyValueMapForUserSettingsSet(
                    map, "settings", "3.15.0"),
                response -> {
                  hideProgress();
                  animateOut(false);
                },
                e -> onError(e, true));
  }

  /**
   * Builds one map that sets product improvement, personalized advertising and third-party info to
   * the same state; the same map is reused for the token update and the settings save.
   */
  private void setOptInTypes(boolean state) {
    HashMap<UserPermission, Boolean> map = new HashMap<>();
    map.put(UserPermission.PERMISSION_PRODUCT_IMPROVEMENT, state);
    map.put(UserPermission.PERMISSION_PERSONALIZED_ADVERTISING, state);
    map.put(UserPermission.PERMISSION_INFO_TO_3RD_PARTY, state);
    showProgress();

    runningTask =
        ServiceLocator.huaweiService
            .settings()
            .async()
            .setTds(
                PermissionHelper.getKeyValueMapForTdsSet(map),
                response -> {
                  // Order matters: updateIdToken runs before updateTrackingRules, so analytics
                  // receives the token that already carries the new permissions.
                  updateIdToken(map);
                  updateTrackingRules();
                  saveHistory(map);
                  trackEvent();
                },
                e -> onError(e, false));
  }

  public static void show(Activity activity, OnLayoutStatusChangeListener listener) {
    Builder builder =
        new Builder(activity)
            .statusBarHiddenOnOpen(false)
            .layoutStatusChangeListener(listener)
            .id(OverlayId.DATA_PRIVACY)
            .buttonOkText(
                LocalizedText.getResourceText(
                    StringResources.welcome_tour_new_data_privacy_confirm))
            .title(
                LocalizedText.getResourceText(StringResources.welcome_tour_new_data_privacy_title))
            .showBack(false)
            .showClose(false)
            .disallowBackPress(true)
            .layoutResId(LayoutIds.data_privacy_overlay);

    builder.show();
  }

  private void showDataPrivacy() {
    Intent intent =
        ShareIntents.createViewIntent(
            ServiceLocator.serviceRegistry.getControlMetadata().getDatenschutzUrl());
    if (intent != null) {
      getContext().startActivity(intent);
    } else {
      Snackbar.error(getContext(), LocalizedText.getUserText("1001000"));
    }
  }

  private void showProgress() {
    progressDialog = new ProgressDialogFragment();
    progressDialog.showProgress(getContext());
  }

  /**
   * Posts the analytics event 300 ms later on a Handler tied to the current thread's looper; it is
   * tracked for both accept and reject.
   */
  private void trackEvent() {
    new Handler()
        .postDelayed(
            () ->
                ServiceLocator.analyticsService.trackEvent(
                    EventHit.OPT_IN_PRODUCT_IMPROVEMENT),
            300);
  }

  private void updateIdToken(HashMap<UserPermission, Boolean> map) {
    ServiceLocator.authManager.getAuthentication().updateIdToken(map);
  }

  private void updateTrackingRules() {
    ServiceLocator.analyticsService.setIdToken(
        ServiceLocator.authManager.getAuthentication().getIdToken());
  }

  /**
   * A pending request is cancelled on every exit path, including the settings button.
   */
  @Override
  protected void animateOut(boolean ranked) {
    super.animateOut(ranked);
    TaskCanceller.cancelIfPossible(runningTask);
  }

  /**
   * The body text is placed in the builder before super.setUpViews receives it. buttonOk gets its
   * accept listener after that call, so that listener is the last one assigned.
   */
  @Override
  protected void setUpViews(Builder builder) {
    Button buttonReject = findViewById(ViewIds.buttonReject);
    Button buttonSettings = findViewById(ViewIds.buttonSettings);

    builder.content =
        LocalizedText.getResourceText(StringResources.welcome_tour_new_data_privacy_details);

    buttonReject.setVisibility(View.VISIBLE);
    buttonSettings.setVisibility(View.VISIBLE);

    buttonReject.setOnClickListener(v -> setOptInTypes(false));
    buttonSettings.setOnClickListener(v -> openSettings(builder.activity));

    buttonReject.setText(
        LocalizedText.getResourceText(StringResources.welcome_tour_new_data_privacy_reject));
    buttonSettings.setText(
        LocalizedText.getResourceText(StringResources.welcome_tour_new_data_privacy_settings));
    super.setUpViews(builder);

    findViewById(ViewIds.imageViewIcon).setVisibility(View.VISIBLE);
    buttonOk.setOnClickListener(v -> setOptInTypes(true));
  }
}
