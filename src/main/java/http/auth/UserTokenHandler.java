/*
 * Contract returning a user token object for an HTTP context.
 */
package http.auth;

import cz.msebera.android.httpclient.protocol.HttpContext;

public interface UserTokenHandler {
	Object getUserToken(HttpContext paramHttpContext);
}
