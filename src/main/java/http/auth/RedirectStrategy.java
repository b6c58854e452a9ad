package http.auth;

import client.HttpUriRequest;

import cz.msebera.android.httpclient.ProtocolException;

import http.HttpRequest;
import http.HttpResponse;

import protocol.HttpContext;

/**
 * isRedirected decides whether to follow the response. getRedirect then builds the next request
 * and may throw ProtocolException.
 */
public interface RedirectStrategy {
	boolean isRedirected(HttpRequest paramHttpRequest, HttpResponse paramHttpResponse, HttpContext paramHttpContext);
	
	HttpUriRequest getRedirect(HttpRequest paramHttpRequest, HttpResponse paramHttpResponse, HttpContext paramHttpContext) throws ProtocolException;
}
