package http.auth;

import auth.AuthScope;
import auth.Credentials;

/**
 * Stores and returns credentials keyed by auth scope.
 */
public interface ResponseCache {
	Credentials get(AuthScope paramHttpRequest);
	
	void put(AuthScope paramHttpRequest, Credentials paramHttpResponse);
}
