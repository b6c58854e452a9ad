/*
 * Repeats a subclass call on a background task, scheduling through a main-looper handler. Each
 * run, whether it succeeds or fails, reposts the runnable after repeatTime, so the interval counts
 * from the end of one run. start clears any pending post and running task, then runs at once or
 * after what remains of the interval since the last run began. stop clears both.
 */
package de.meldalio.entertaintv.services;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import hu.sydator.commons.threading.Cancellable;
import hu.sydator.commons.threading.CancellableAsyncTask;
import hu.sydator.commons.threading.TaskCanceller;

public abstract class RepeatingTask {
    protected Handler handler;
    protected Runnable runnable;

    protected Cancellable cancellable;
    protected long lastCalled;
    protected long repeatTime;

    private boolean firstStart = true;

    public RepeatingTask(long repeatTime) {
        this.handler = new Handler(Looper.getMainLooper());

        this.runnable = () -> {
            // Cancels a previous task still in flight so only one runs at a time.
            TaskCanceller.cancelIfPossible(cancellable);
            cancellable = new CancellableAsyncTask<Void, Void, Void>() {
                @Override
                public void onSuccess(Void v) {
                    RepeatingTask.this.handler.postDelayed(runnable, RepeatingTask.this.repeatTime);
                }

                @Override
                public void onFailure(Exception e) {
                    RepeatingTask.this.handler.postDelayed(runnable, RepeatingTask.this.repeatTime);
                }

                @Override
                public Void call(Void... dates) throws ServiceException {
                    lastCalled = SystemClock.elapsedRealtime();
                    RepeatingTask.this.call(firstStart);
                    // Cleared only after call returns normally, so a run that throws is retried
                    // with firstStart still true.
                    firstStart = false;
                    return null;
                }
            }.executeAndReturn();
        };

        this.repeatTime = repeatTime;
        // Backdated by one interval so the first start runs at once, because the elapsed time
        // equals repeatTime.
        this.lastCalled = SystemClock.elapsedRealtime() - repeatTime;
    }

    /**
     * the main method to override
     *
     * @param firstStart inidicating if this is the first call or not
     */
    protected abstract void call(boolean firstStart) throws ServiceException;

    /**
     * @return the elapsed time since the last request
     */
    protected long getTimeSinceLastCall() {
        return SystemClock.elapsedRealtime() - lastCalled;
    }

    protected boolean shouldRunImmediately() {
        return getTimeSinceLastCall() >= repeatTime;
    }

    public void start() {
        handler.removeCallbacks(runnable);
        TaskCanceller.cancelIfPossible(cancellable);

        if (shouldRunImmediately()) {
            handler.post(runnable);
        } else {
            // E.g. repeatTime 60000 and a run begun 20000 ms ago give a 40000 ms delay.
            handler.postDelayed(runnable, repeatTime - getTimeSinceLastCall());
        }
    }

    public void stop() {
        handler.removeCallbacks(runnable);
        TaskCanceller.cancelIfPossible(cancellable);
    }
}
