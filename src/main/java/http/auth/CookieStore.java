/*
 * Contract for adding, listing and purging expired cookies.
 */
package http.auth;

import java.util.Date;
import java.util.List;

import cookie.Cookie;

public interface CookieStore {
	List<Cookie> getCookies();
	
	boolean clearExpired(Date paramDate);
	
	void addCookie(Cookie paramCookie);
}
