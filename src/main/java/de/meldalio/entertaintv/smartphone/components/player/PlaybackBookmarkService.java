/*
 * Repeating task that, on each interval, asks the player controller's bookmark recorder to send a
 * bookmark message; a run is skipped when the task reports an exception or when there is no
 * controller or recorder.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import de.meldalio.entertaintv.services.RepeatingTask;

public class PlaybackBookmarkService extends RepeatingTask {

  private PlayerController playerController;

  public PlaybackBookmarkService(long repeatInterval, PlayerController playerController) {
    super(repeatInterval);
    this.playerController = playerController;
  }

  @Override
  protected void call(boolean exceptionOccured) {
    if(exceptionOccured) {
      return;
    }

    if(playerController != null) {
      if(playerController.bookmarkRecorder != null) {
        playerController.bookmarkRecorder.triggerBookmarkMessage();
      }
    }
  }
}
