/*
 * A per-cookie policy: it checks a cookie against an origin for matching and validation, and fills
 * a MutableCookie from one header value string.
 */
package cookie;

import cz.msebera.android.httpclient.cookie.CookieRestrictionViolationException;
import cz.msebera.android.httpclient.cookie.MalformedCookieException;

public interface CookieSpec {
    boolean match(Cookie cookie, CookieOrigin cookieOrigin);

    void validate(Cookie cookie, CookieOrigin cookieOrigin) throws CookieRestrictionViolationException;

    void parse(MutableCookie cookie, String headerValue) throws MalformedCookieException;
}
