/*
 * Turns activity start and stop callbacks into app-level foreground and background events by
 * counting started activities. The first start from zero cancels any pending background notice and
 * reports foreground once. The last stop schedules the background notice after delayMillis, so a
 * stop quickly followed by a start, as when switching activities, raises neither event. The
 * notified flag is cleared only when the background notice runs, which keeps foreground from
 * firing twice in a row.
 */
package app.core3;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

public abstract class ForegroundDetector implements Application.ActivityLifecycleCallbacks {

    private int startedCount;

    private boolean notified = false;

    private long delayMillis = 100L;

    /**
     * Built with the no-argument constructor, so the detector must be created on a thread with a
     * Looper, and the delayed background notice runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            notified = false;
            onBecameBackground();
        }
    };

    public abstract void onBecameForeground();

    public abstract void onBecameBackground();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            handler.removeCallbacks(stopRunnable);
            if (!notified) {
                onBecameForeground();
                notified = true;
            }
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            handler.postDelayed(stopRunnable, delayMillis);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
