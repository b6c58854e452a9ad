/*
 * Uses the DelayedService base, built with the given delay, to run a call that asks the given
 * PlayerActivity to resume time shift; retryFinished is ignored, and a null activity makes the
 * call do nothing.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import de.meldalio.entertaintv.services.DelayedService;
import de.meldalio.entertaintv.smartphone.activities.PlayerActivity;

public class TimeShiftResumeService extends DelayedService {

    private final PlayerActivity playerActivity;

    public TimeShiftResumeService(long delay, PlayerActivity playerActivity) {
        super(delay);
        this.playerActivity = playerActivity;
    }

    @Override
    protected void call(boolean retryFinished) {
        if (playerActivity != null) {
            playerActivity.resumeTimeShift();
        }
    }
}
