/*
 * Runs a listener on the main thread at a fixed interval by reposting one Runnable on a
 * main-looper Handler while the running flag is set. stop clears the flag and removes pending
 * posts.
 */
package de.meldalio.entertaintv.smartphone.utils;

import time.Clock;

import android.os.Handler;
import android.os.Looper;

public class PeriodicTimer {

    private long interval;
    private TickListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private long lastTickMillis;

    public interface TickListener {
        void onTick();
    }

    public PeriodicTimer(long interval, TickListener listener) {
        this.interval = interval;
        this.listener = listener;
        this.lastTickMillis = Clock.getInstance().currentTimeMillis();
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (listener != null) {
                    listener.onTick();
                }
                lastTickMillis = Clock.getInstance().currentTimeMillis();
                handler.postDelayed(this, interval);
            } else {
                stop();
            }
        }
    };

    public void start() {
        //Immediately call callback if a full interval has passed since the last tick.
        if (Clock.getInstance().currentTimeMillis() - lastTickMillis > interval) {
            if (listener != null) {
                listener.onTick();
            }
        }
        // Removes any pending post, so repeated start calls keep a single chain.
        stop();
        running = true;
        handler.postDelayed(tickRunnable, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

}
