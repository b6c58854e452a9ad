/*
 * Contract for storing, looking up and removing the authentication scheme used for each HTTP host.
 */
package http.auth;

import cz.msebera.android.httpclient.auth.AuthScheme;

import cz.msebera.android.httpclient.HttpHost;

public interface AuthCache {
	void store(HttpHost paramHttpHost, AuthScheme paramAuthScheme);
	
	AuthScheme get(HttpHost paramHttpHost);
	
	void remove(HttpHost paramHttpHost);
}
