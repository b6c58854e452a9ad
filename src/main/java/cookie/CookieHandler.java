/*
 * The contract for a cookie policy. It parses a header into cookies for a given origin, validates
 * and matches cookies against that origin, and turns cookie lists back into headers.
 */
package cookie;

import cz.msebera.android.httpclient.cookie.CookieRestrictionViolationException;
import cz.msebera.android.httpclient.cookie.MalformedCookieException;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public interface CookieHandler {
    boolean match(Cookie cookie, CookieOrigin cookieOrigin);

    void validate(Cookie cookie, CookieOrigin cookieOrigin) throws CookieRestrictionViolationException;

    Header getHeaderSpec();

    List<Cookie> parse(Header header, CookieOrigin cookieOrigin) throws MalformedCookieException;

    List<Header> formatCookies(List<Cookie> cookies);

    int getVersion();
}
