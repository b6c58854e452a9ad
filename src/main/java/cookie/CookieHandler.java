package cookie;

import cz.msebera.android.httpclient.cookie.CookieRestrictionViolationException;
import cz.msebera.android.httpclient.cookie.MalformedCookieException;

import http.CookieHeader;

import java.util.List;

/**
 * parse turns one header plus its origin into a list of cookies, and formatCookies turns cookies
 * back into headers.
 */
public interface CookieHandler {
    boolean match(Cookie cookie, CookieOrigin cookieOrigin);

    void validate(Cookie cookie, CookieOrigin cookieOrigin) throws CookieRestrictionViolationException;

    CookieHeader getHeaderSpec();

    List<Cookie> parse(CookieHeader header, CookieOrigin cookieOrigin) throws MalformedCookieException;

    List<CookieHeader> formatCookies(List<Cookie> cookies);

    int getVersion();
}
