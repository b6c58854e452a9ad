package de.meldalio.entertaintv.smartphone.activities;

import app.callback.PlayerCallback;

/**
 * Handles the outcome of a PIN prompt shown over PlayerActivity. Either outcome clears the
 * blocking-PIN flag. A pass also marks the PIN as unlocked and stores the validation. After 250 ms
 * on the player controller, it checks playback. If the player is not playing, the player is
 * stopped and released. The playback session is released only for online streams that are neither
 * timeshift nor instant restart, and tracking gets a failed start. A playing live stream reports
 * that it is ready. Either way the immersive UI is restored.
 */
class PlayerStreamCallback implements PlayerCallback {
  final PlayerActivity activity;

  PlayerStreamCallback(PlayerActivity activity) {
    this.activity = activity;
  }

  private void checkPlayback() {
    activity.clearPinPrompt();

    // Check if we had no success in playing
    if (!activity.player.isPlaying()) {

      activity.player.stop();

      if (!activity.playerStream.isOffline()
          && !activity.isTimeShift()
          && !activity.isInstantRestart()) {
        activity.releasePlaybackSession();
      }

      activity.player.release();

      activity.atiPlayerTracker.onStreamReady(false);
      activity.playerController.sendAtiPlayHit(false);
    } else if (activity.isLiveStream()) {
      activity.atiPlayerTracker.onStreamReady(true);
    }

    // Reset ui
    activity.setImmersiveUi();
  }

  @Override
  public void fail(Object data) {
    activity.blockingPinShown = false;
  }

  @Override
  public void pass() {
    activity.blockingPinShown = false;
    activity.pinUnlocked = true;
    activity.storePinValidated();

    activity.playerController.postDelayed(() -> checkPlayback(), 250);
  }
}
