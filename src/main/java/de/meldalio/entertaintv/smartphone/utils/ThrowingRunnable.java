package de.meldalio.entertaintv.smartphone.utils;

/**
 * Runs runTask and stores any Exception in error instead of letting it leave run, so callers check
 * error afterwards.
 */
public abstract class ThrowingRunnable implements Runnable {
    public Exception error;

    @Override
    public void run() {
        try {
            runTask();
        } catch (Exception e) {
            // Overwritten by each failing run; a successful run leaves an earlier error in place.
            error = e;
        }
    }

    abstract public void runTask();


}
