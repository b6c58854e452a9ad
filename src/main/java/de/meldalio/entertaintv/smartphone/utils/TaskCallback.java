package de.meldalio.entertaintv.smartphone.utils;

import hu.sydator.commons.threading.b_2;

/**
 * Callbacks for a task's start, result, completion, error and cancellation.
 */
public interface TaskCallback {
    void onStart();

    void onResult(b_2 act);

    void onComplete();

    void onError2(Exception error, String message);

    void onCancel();
}
