package de.meldalio.entertaintv.services;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs call once on the main looper when delay has passed after start. A new start drops the
 * pending run and waits the whole delay again; stop drops it.
 */
public abstract class DelayedService {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Runnable runnable = () -> call(true);
    protected final long delay;

    public DelayedService(long delay) {
        this.delay = delay;
    }

    /**
     * @param retryFinished true when the delay has run out
     */
    protected abstract void call(boolean retryFinished);

    public void start() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }
}
