package http.auth;

import auth.AuthScheme;

import http.HttpHost;

/**
 * Keeps an auth scheme per host; store, get and remove are keyed by host.
 */
public interface AuthCache {
	void store(HttpHost paramHttpHost, AuthScheme paramAuthScheme);
	
	AuthScheme get(HttpHost paramHttpHost);
	
	void remove(HttpHost paramHttpHost);
}
