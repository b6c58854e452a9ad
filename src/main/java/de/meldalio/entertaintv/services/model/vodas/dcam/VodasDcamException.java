/*
 * Checked exception that carries a StatusCode, so callers can branch on the kind of failure
 * instead of on message text.
 */
package de.meldalio.entertaintv.services.model.vodas.dcam;

public class VodasDcamException extends Exception {

    public final StatusCode statusCode;

    public VodasDcamException(final StatusCode statusCode) {
        // The message is the constant's name, e.g. "MAXIMUM_DOWNLOADS_REACHED", since the enum
        // does not override toString.
        super(statusCode.toString());
        this.statusCode = statusCode;
    }

    public VodasDcamException(final StatusCode statusCode, final Exception cause) {
        super(statusCode.toString(), cause);
        this.statusCode = statusCode;
    }

    /**
     * Here the message is the given text, not the code name, so read statusCode to learn the kind.
     */
    public VodasDcamException(final StatusCode statusCode, final String detailMessage) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public enum StatusCode {
        CONNECTION_TIMEOUT,
        INVALID_RESPONSE,
        GENERAL_ERROR,
        NO_INSTANCE_AVAILABLE,
        NO_REMAINING_DOWNLOAD_INSTANCE,
        MAXIMUM_DOWNLOADS_REACHED
    }

}
