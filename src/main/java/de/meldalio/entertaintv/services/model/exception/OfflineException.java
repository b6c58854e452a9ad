/*
 * A service exception with status CONNECTION_OFFLINE that hands its detail message to the base
 * class.
 */
package de.meldalio.entertaintv.services.model.exception;

import de.meldalio.entertaintv.services.ServiceException;

public class OfflineException extends ServiceException {
    private static final long serialVersionUID = 3255979074573164175L;

    public OfflineException(String detailErrorMessage) {
        super(StatusCode.CONNECTION_OFFLINE, detailErrorMessage);
    }
}
