package de.meldalio.entertaintv.smartphone.utils;

/**
 * Counts the theme channels the user has subscribed to. The settings screen sets the count from
 * the server; each add or remove changes it and marks it dirty, so the start page reloads its
 * content when it is shown again. No more channels are added once the threshold is reached.
 */
public class RetryCounter {

    /**
     * No source names the limit; this is the app's own fixed value.
     */
    private static final int THRESHOLD = 10;

    private static final RetryCounter INSTANCE = new RetryCounter();

    private int count;
    private boolean dirty;

    public static RetryCounter getInstance() {
        return INSTANCE;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }

    public synchronized void increment() {
        count++;
        dirty = true;
    }

    public synchronized void decrement() {
        if (count > 0) {
            count--;
        }
        dirty = true;
    }

    public synchronized boolean isThresholdReached() {
        return count >= THRESHOLD;
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public synchronized void clearDirty() {
        dirty = false;
    }
}
