/*
 * Base for stream concurrency managers: runs a repeating heartbeat on a Handler while running is
 * true, and subclasses supply heartbeat(), its interval, lock() and unlock(). start() resets the
 * listener and begins the loop, stop() ends it, and fail() ends it and reports the error.
 * Subclasses must set listener before these run.
 */
package de.meldalio.entertaintv.services.concurrency;

import android.os.Handler;

import app.concurrency.ConcurrencyListener;
import logging.Logger;

abstract public class ConcurrencyManager {

    protected ConcurrencyListener listener;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the manager, where
     * heartbeatTask then runs.
     */
    protected Handler handler = new Handler();
    protected boolean running;

    public abstract void heartbeat();

    protected Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                heartbeat();
                handler.postDelayed(heartbeatTask, getHeartbeatInterval());
            }
        }
    };

    public boolean getRunning() {
        return running;
    }

    public boolean getPaused() {
        return paused;
    }

    protected void fail(ConcurrencyException e) {
        Logger.logThrowable(e);
        running = false;
        handler.removeCallbacks(heartbeatTask);
        listener.onConcurrencyError(e);
    }

    public void start() {
        listener.onConcurrencyReset();
        handler.removeCallbacks(heartbeatTask);
        running = true;
        handler.post(heartbeatTask);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(heartbeatTask);

    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    protected boolean paused;

    abstract long getHeartbeatInterval();
    public abstract void unlock();
    public abstract void lock();
}
