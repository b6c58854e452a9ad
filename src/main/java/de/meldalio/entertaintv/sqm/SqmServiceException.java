package de.meldalio.entertaintv.sqm;

/**
 * A failed exchange with the SQM servers (configuration, heartbeat, error and crash uploads): why it
 * failed and which request failed.
 */
public class SqmServiceException extends Exception {

    public enum ErrorType {
        NOT_AUTHENTICATED,
        CONNECTION_TIMEOUT,
        INVALID_RESPONSE
    }

    public final ErrorType errorType;

    public SqmServiceException(ErrorType errorType, String message) {
        super(errorType + ": " + message);
        this.errorType = errorType;
    }
}
