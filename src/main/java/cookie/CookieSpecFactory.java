package cookie;

import params.Parameters;

/**
 * Builds a CookieHandler configured from the given parameters.
 */
public interface CookieSpecFactory {
    CookieHandler create(Parameters params);
}
