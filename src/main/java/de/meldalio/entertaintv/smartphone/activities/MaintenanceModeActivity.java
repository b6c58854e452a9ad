/*
 * Shows a full-screen maintenance overlay with the message taken from the control metadata and
 * holds the user on it. While the activity is resumed, it listens for the local broadcast
 * "broadcast.maintenance.mode.off" and then restarts the app through SplashActivity. The overlay
 * reports a choice: offline mode only shows a snackbar, and any other choice closes the whole
 * task.
 */
package de.meldalio.entertaintv.smartphone.activities;

import app.core.ServiceLocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.meldalio.entertaintv.smartphone.components.FullScreenOverlay;
import de.meldalio.entertaintv.smartphone.components.Snackbar;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;
import de.meldalio.entertaintv.smartphone.utils.DialogUtils;

public class MaintenanceModeActivity extends AppCompatActivity {

  /**
   * Registered in onResume and unregistered in onPause, so the end of maintenance is handled only
   * while this screen is in the foreground; the two calls must stay paired.
   */
  private BroadcastReceiver offlineReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          SplashActivity.startSplash(MaintenanceModeActivity.this, true);
        }
      };

  private void onOverlayChoice(FullScreenOverlay overlay, boolean offlineMode) {
    if (offlineMode) {
      Snackbar.message(this, "Offline mode.");
    } else {
      // finishAffinity closes this activity and every activity below it in the task that shares
      // its affinity.
      finishAffinity();
    }
  }

  private void showMaintenanceDialog(String message) {
    MaintenanceModeActivity activity = this;
    DialogUtils.showMaintenanceOverlay(
        this, message, (overlay, offlineMode) -> activity.onOverlayChoice(overlay, offlineMode));
  }

  public static void start(Context context, boolean clearTop) {
    Intent intent = new Intent(context, MaintenanceModeActivity.class);

    // With clearTop the existing task is cleared and this activity becomes its root, so back
    // cannot return to earlier screens.
    if (clearTop) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    AppUtils.applyOrientationLock(this);

    // Requires the control metadata and its maintenance mode entry to be present; a null anywhere
    // in this chain throws here.
    showMaintenanceDialog(
        ServiceLocator.serviceRegistry.getControlMetadata().getMaintenanceMode().getMessage());
  }

  @Override
  protected void onPause() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(offlineReceiver);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(offlineReceiver, new IntentFilter("broadcast.maintenance.mode.off"));
  }
}
