/*
 * Signals a not-modified result by raising the SDK exception with the NO_RESPONSE reason.
 */
package de.meldalio.entertaintv.smartphone.service;

import tv.accedo.one.sdk.model.AccedoOneException;

public class NotModifiedException extends AccedoOneException {

    private static final long serialVersionUID = 6483874385544807646L;

    public NotModifiedException() {
        super(Reason.NO_RESPONSE);
    }
}
