/*
 * A service exception that carries only the DEVICE_LIST_FULL status code, with no message or
 * response.
 */
package de.meldalio.entertaintv.services.model.exception;

import de.meldalio.entertaintv.services.ServiceException;

public class DeviceListFullException extends ServiceException {
    private static final long serialVersionUID = 1230708720393161403L;

    public DeviceListFullException() {
        super(StatusCode.DEVICE_LIST_FULL);
    }
}
