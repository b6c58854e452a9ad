/*
 * A service exception that carries only the DEVICE_UNBOUND status code, with no message or
 * response.
 */
package de.meldalio.entertaintv.services.model.exception;

import de.meldalio.entertaintv.services.ServiceException;

public class DeviceUnboundException extends ServiceException {
    private static final long serialVersionUID = -3614755261255616652L;

    public DeviceUnboundException() {
        super(StatusCode.DEVICE_UNBOUND);
    }
}
