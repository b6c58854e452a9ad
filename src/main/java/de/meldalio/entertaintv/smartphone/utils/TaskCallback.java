/*
 * Callback contract for a background task's lifecycle: start, a Cancellable result, completion,
 * error with a message, and cancellation.
 */
package de.meldalio.entertaintv.smartphone.utils;

import hu.sydator.commons.threading.Cancellable;

public interface TaskCallback {
    void onStart();

    void onResult(Cancellable act);

    void onComplete();

    void onError(Exception error, String message);

    void onCancel();
}
