/*
 * A service exception with status USER_TARPITED that carries a lock time and a server message. The
 * four predicates classify the message by comparing it, ignoring case, with fixed strings. Each
 * needs a whole-string match, and the strings differ, so at most one predicate is true. A null
 * message makes all four false.
 */
package de.meldalio.entertaintv.services.model.exception;

import de.meldalio.entertaintv.services.ServiceException;

import rest.HttpResponse;

public class TarpitException extends ServiceException {
    private static final long serialVersionUID = -9071660628477897241L;

    private static final String INVALID_USERNAME_OR_PASSWORD_MESSAGE = "Invalid username or password";
    private static final String ACCOUNT_LOCKED_TMP_MESSAGE = "Account locked temporarily";
    /**
     * Joins the two texts with "; ". Because matching is on the whole string, this combined form
     * never also satisfies isCausedByInvalidLoginCredentials or isAccountLockedTemp.
     */
    private static final String INVALID_ACCOUNT_LOCKED_TMP_MESSAGE = INVALID_USERNAME_OR_PASSWORD_MESSAGE + "; " + ACCOUNT_LOCKED_TMP_MESSAGE;
    private static final String LOGIN_ACCOUNT_LOCKED_MESSAGE = "Account locked";
    /**
     * Stored exactly as passed in; no unit conversion happens here.
     */
    public final long lockTime;
    public final String message;

    public TarpitException(long lockTime, String message) {
        super(StatusCode.USER_TARPITED);

        this.lockTime = lockTime;
        this.message = message;
    }

    public TarpitException(long lockTime, String message, HttpResponse response) {
        // Same as the other constructor, but it also hands the HTTP response to the base class.
        super(StatusCode.USER_TARPITED, response);

        this.lockTime = lockTime;
        this.message = message;
    }

    public boolean isAccountLocked() {
        return LOGIN_ACCOUNT_LOCKED_MESSAGE.equalsIgnoreCase(message);
    }

    public boolean isAccountLockedTemp() {
        return ACCOUNT_LOCKED_TMP_MESSAGE.equalsIgnoreCase(message);
    }

    public boolean isCausedByInvalidLoginCredentials() {
        return INVALID_USERNAME_OR_PASSWORD_MESSAGE.equalsIgnoreCase(message);
    }

    public boolean isInvalidAccountLockedTemp() {
        return INVALID_ACCOUNT_LOCKED_TMP_MESSAGE.equalsIgnoreCase(message);
    }
}
