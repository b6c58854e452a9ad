package de.meldalio.entertaintv.services.util;

/**
 * Callback with a single no-argument run method declaring no checked exceptions.
 */
public interface ThrowingRunnable {
    void run();
}
