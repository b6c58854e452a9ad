package de.meldalio.entertaintv.smartphone.utils;

import hu.sydator.commons.threading.Cancellable;

/**
 * Listener notified about API calls.
 */
public interface ApiCallListener {

    /**
     * Called when an API call is performed.
     *
     * @param result the cancellable handle of the call.
     */
    void onApiCall(Cancellable result);

}
