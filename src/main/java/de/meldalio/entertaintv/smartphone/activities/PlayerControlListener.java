package de.meldalio.entertaintv.smartphone.activities;

import cast.CastDelegate;

/**
 * Reacts to a cast load result for PlayerActivity: success finishes the activity, and failure
 * resumes local playback if it was playing before the pause.
 */
class PlayerControlListener implements CastDelegate.LoadCallback {
  final PlayerActivity activity;

  PlayerControlListener(PlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess() {
    activity.finish();
  }

  @Override
  public void onFailure() {
    activity.resumeIfPlayingBeforePause();
  }
}
