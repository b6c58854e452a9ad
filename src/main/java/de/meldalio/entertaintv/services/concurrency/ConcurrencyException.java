/*
 * Carries a concurrency failure as a ServiceException tagged with an ErrorType, whose enum name is
 * also the message, so callers branch on errorType instead of parsing text.
 */
package de.meldalio.entertaintv.services.concurrency;

import de.meldalio.entertaintv.services.ServiceException;

public class ConcurrencyException extends ServiceException {

    private static final long serialVersionUID = -4048817227156899380L;

    public final ConcurrencyException.ErrorType errorType;
    /**
     * Extra text such as the server retcode; set only by the String constructor, null otherwise.
     */
    public final String detail;


    public ConcurrencyException(ConcurrencyException.ErrorType errorType) {
        super(errorType.toString());
        this.errorType = errorType;
        this.detail = null;
    }

    public ConcurrencyException(ConcurrencyException.ErrorType errorType, Exception e) {
        super(errorType.toString(), e);
        this.errorType = errorType;
        this.detail = null;
    }

    public ConcurrencyException(ConcurrencyException.ErrorType errorType, String detail) {
        super(errorType.toString());
        this.errorType = errorType;
        this.detail = detail;
    }


    /**
     * The kinds of failure passed to listeners through onConcurrencyError.
     */
    public enum ErrorType {
        GENERAL,

        DEVICE_LIMIT_REACHED,
        LIVE_STREAM_LIMIT_REACHED,
        DCP_STREAM_LIMIT_REACHED,

        CAN_NOT_FIND_DEVICE_TO_REPLACE_EXCEPTION,

        NOT_SUBSCRIBED,
        GEO_BLOCKED,

        NO_PLAY_URL,
        NETWORK_ERROR,
        UNAUTHORIZED
    }
}
