/*
 * A service exception with status TOKEN_EXPIRED, created either bare or with an HTTP response that
 * is passed to the base class.
 */
package de.meldalio.entertaintv.services.model.exception;

import de.meldalio.entertaintv.services.ServiceException;

import rest.HttpResponse;

public class TokenExpiredException extends ServiceException {
    private static final long serialVersionUID = -2847988249301657097L;

    public TokenExpiredException() {
        super(StatusCode.TOKEN_EXPIRED);
    }

    public TokenExpiredException(HttpResponse httpResponse) {
        super(StatusCode.TOKEN_EXPIRED, httpResponse);
    }

}
