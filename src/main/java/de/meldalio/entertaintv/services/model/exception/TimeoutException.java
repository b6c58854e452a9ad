/*
 * A service exception with status CONNECTION_TIMEOUT that carries a detail message. The longer
 * constructor also carries the HTTP response and the timeout value.
 */
package de.meldalio.entertaintv.services.model.exception;

import de.meldalio.entertaintv.services.ServiceException;

import rest.HttpResponse;

public class TimeoutException extends ServiceException {
    private static final long serialVersionUID = 3255979074573164175L;
    public final int timeout;

    public TimeoutException(String detailErrorMessage) {
        super(StatusCode.CONNECTION_TIMEOUT, detailErrorMessage);

        // Marks that the short constructor received no timeout value.
        this.timeout = -1;
    }

    public TimeoutException(String detailErrorMessage, HttpResponse httpResponse, int timeout) {
        super(StatusCode.CONNECTION_TIMEOUT, detailErrorMessage, httpResponse);

        this.timeout = timeout;
    }
}
