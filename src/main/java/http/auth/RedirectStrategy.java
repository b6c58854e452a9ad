/*
 * Contract for redirect handling: decide from a request and its response whether a redirect
 * applies, and if so build the follow-up request, which may fail with ProtocolException.
 */
package http.auth;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import cz.msebera.android.httpclient.ProtocolException;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;

import cz.msebera.android.httpclient.protocol.HttpContext;

public interface RedirectStrategy {
	boolean isRedirected(HttpRequest paramHttpRequest, HttpResponse paramHttpResponse, HttpContext paramHttpContext);
	
	HttpUriRequest getRedirect(HttpRequest paramHttpRequest, HttpResponse paramHttpResponse, HttpContext paramHttpContext) throws ProtocolException;
}
