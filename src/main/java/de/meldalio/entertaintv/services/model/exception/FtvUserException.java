/*
 * A service exception with status FTV_USER that also keeps the Sam3Tokens passed to its
 * constructor, readable through getClimigToken. The value is stored as given, null included.
 */
package de.meldalio.entertaintv.services.model.exception;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

public class FtvUserException extends ServiceException {
    private static final long serialVersionUID = -4962741196108276345L;
    private final Sam3Tokens climigToken;

    public FtvUserException(Sam3Tokens climigToken) {
        super(StatusCode.FTV_USER);
        this.climigToken = climigToken;
    }

    public Sam3Tokens getClimigToken() {
        return climigToken;
    }
}
