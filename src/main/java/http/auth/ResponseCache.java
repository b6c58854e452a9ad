/*
 * Contract mapping an authentication scope to its credentials, with lookup and store.
 */
package http.auth;

import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.Credentials;

public interface ResponseCache {
	Credentials get(AuthScope paramHttpRequest);
	
	void put(AuthScope paramHttpRequest, Credentials paramHttpResponse);
}
