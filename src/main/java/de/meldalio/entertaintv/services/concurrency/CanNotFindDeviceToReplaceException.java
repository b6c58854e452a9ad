/*
 * Concurrency error of type CAN_NOT_FIND_DEVICE_TO_REPLACE_EXCEPTION, with no cause or detail.
 */
package de.meldalio.entertaintv.services.concurrency;

public class CanNotFindDeviceToReplaceException extends ConcurrencyException {

    private static final long serialVersionUID = -4786953463176315927L;

    public CanNotFindDeviceToReplaceException() {
        super(ErrorType.CAN_NOT_FIND_DEVICE_TO_REPLACE_EXCEPTION);
    }
}
