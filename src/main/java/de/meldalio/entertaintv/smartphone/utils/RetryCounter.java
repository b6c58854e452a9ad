/*
 * Keeps one shared count that increment and decrement move while raising a dirty flag; callers
 * read isDirty, then clearDirty, and compare the count against a fixed threshold.
 */
package de.meldalio.entertaintv.smartphone.utils;

/**
 * Counter that tracks changes with a dirty flag.
 */
public class RetryCounter {

    private static RetryCounter instance;

    private int count;
    private boolean dirty;

    public static RetryCounter getInstance() {
        if (instance == null) {
            instance = new RetryCounter();
        }
        return instance;
    }

    public void decrement() {
        --count;
        dirty = true;
    }

    public void increment() {
        ++count;
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * True from 10 upward, so 9 or any negative count reports false.
     */
    public boolean isThresholdReached() {
        return count >= 10;
    }

    public void clearDirty() {
        dirty = false;
    }

    /**
     * Leaves the dirty flag untouched, unlike increment and decrement.
     */
    public void setCount(final int count) {
        this.count = count;
    }
}
