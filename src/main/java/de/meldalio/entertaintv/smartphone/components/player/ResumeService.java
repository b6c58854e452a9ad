/*
 * Repeating task that, on every run including the first, asks the player activity to post a
 * check-position message, at the delay passed to its constructor, and does nothing without an
 * activity.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import de.meldalio.entertaintv.services.RepeatingTask;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;

public class ResumeService extends RepeatingTask {
    private final PlayerActivity playerActivity;

    public ResumeService(long delay, PlayerActivity playerActivity) {
        super(delay);
        this.playerActivity = playerActivity;
    }

    @Override
    protected void call(boolean firstRun) {
        if (playerActivity != null) {
            playerActivity.sendCheckPositionMessage();
        }

    }
}
