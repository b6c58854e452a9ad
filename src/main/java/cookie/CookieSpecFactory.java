/*
 * Builds a CookieHandler configured from the given HttpParams.
 */
package cookie;

import cz.msebera.android.httpclient.params.HttpParams;

public interface CookieSpecFactory {
    CookieHandler create(HttpParams params);
}
