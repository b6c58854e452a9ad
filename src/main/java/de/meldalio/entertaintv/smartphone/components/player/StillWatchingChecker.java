/*
 * Detects viewer inactivity. start() records an interaction and polls once per second on the main
 * looper. When the time since the last interact() reaches the control metadata limit, polling
 * stops, onLimitExceeded fires and onAutoClose follows after the auto-close delay unless
 * onOverlayClosed clears the flag first. Elapsed realtime is used, so device sleep counts as
 * inactivity.
 */
package de.meldalio.entertaintv.smartphone.components.player;

import app.core.ServiceLocator;

import logging.Logger;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;

import java.util.concurrent.TimeUnit;

public class StillWatchingChecker {

    private static final String TAG = "StillWatchingChecker";
    /**
     * Polling period of one second between checks.
     */
    private static final long DELAY = TimeUnit.SECONDS.toMillis(1);

    private boolean checkStillWatching;
    private long lastInteraction;
    private boolean stillWatchingAutoClose;

    private final Handler stillWatchingHandler = new Handler(Looper.getMainLooper());
    private final Runnable stillWatchingRunnable = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();

            ControlMetadata ctrlMeta = ServiceLocator.serviceRegistry.getControlMetadata();

            // Limit exceeded
            if (checkStillWatching && now - lastInteraction >= ctrlMeta.getStillWatchingLimitMillis()) {
                Logger.debug(TAG, "Limit exceeded");

                // The interaction is reset and polling stopped before the auto-close post, because
                // stop() removes all pending callbacks and would cancel it.
                interact();
                stop();

                stillWatchingAutoClose = true;
                stillWatchingHandler.postDelayed(stillWatchingAutoCloseRunnable, ctrlMeta.getStillWatchingAutoCloseMillis());

                listener.onLimitExceeded();
            }

            // Continue checking
            else if (checkStillWatching) {
                // Re-posts itself only while checking is on, so stop() ends the loop.
                stillWatchingHandler.postDelayed(this, DELAY);
            }
        }
    };

    private Runnable stillWatchingAutoCloseRunnable = () -> {
        // The flag is read when the runnable fires, so an overlay closed in the meantime
        // suppresses the close.
        if (stillWatchingAutoClose) {
            Logger.debug(TAG, "Auto close");
            this.listener.onAutoClose();
        }
    };

    private Listener listener;

    public StillWatchingChecker(Listener listener) {
        this.listener = listener;
    }

    public void interact() {
        lastInteraction = SystemClock.elapsedRealtime();
    }

    /**
     * Cancels a pending auto close and resets the timer, but does not resume polling; start() must
     * be called again.
     */
    public void onOverlayClosed() {
        stillWatchingAutoClose = false;
        interact();
    }

    public void start() {
        // The guard prevents a second poll loop from being posted while one is already running.
        if (!checkStillWatching) {
            Logger.debug(TAG, "Starting");

            checkStillWatching = true;
            interact();
            stillWatchingHandler.postDelayed(stillWatchingRunnable, DELAY);
        }
    }

    public void stop() {
        Logger.debug(TAG, "Stopping");

        checkStillWatching = false;
        // Removes every pending callback on this handler, including a scheduled auto close.
        stillWatchingHandler.removeCallbacksAndMessages(null);
    }

    public interface Listener {
        void onLimitExceeded();
        void onAutoClose();
    }
}
