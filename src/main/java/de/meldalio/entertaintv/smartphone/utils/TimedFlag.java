package de.meldalio.entertaintv.smartphone.utils;

import android.os.Handler;

/**
 * Singleton holder of a boolean flag that is reset 750 milliseconds after
 * {@link #scheduleReset()} is called.
 * <br />
 * Not thread-safe.
 */
public class TimedFlag {
    private static final TimedFlag instance = TimedFlag.createInstance();
    private boolean active;

    private Handler handler = new Handler();
    /**
     * A single Runnable is kept so that removeCallbacks finds the one that was posted.
     */
    private Runnable resetTask = this::reset;

    private TimedFlag() {};


    public static TimedFlag getInstance() {
        return instance;
    }

    public static TimedFlag createInstance() {
        return new TimedFlag();
    }

    public void activate() {
        active = true;
    }

    public boolean isActive() {
        return active;
    }


    /**
     * Calling this again restarts the 750 ms delay instead of adding a second reset.
     */
    public void scheduleReset() {
        handler.removeCallbacks(resetTask);
        handler.postDelayed(resetTask, 750);
    }

    public void reset() {
        handler.removeCallbacks(resetTask);
        active = false;
    }

}
