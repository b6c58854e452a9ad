/*
 * Contract for handling HTTP authentication challenges for a host: deciding from a response
 * whether authentication is requested, extracting its challenges keyed by string, ordering the
 * options to try, and being told whether the chosen scheme succeeded or failed. Challenge
 * extraction and selection may throw MalformedChallengeException.
 */
package http.auth;

import cz.msebera.android.httpclient.auth.AuthOption;
import cz.msebera.android.httpclient.auth.AuthScheme;

import cz.msebera.android.httpclient.auth.MalformedChallengeException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;

import java.util.Map;
import java.util.Queue;

import cz.msebera.android.httpclient.protocol.HttpContext;

public interface AuthenticationStrategy {
	void authSucceeded(HttpHost paramHttpHost, AuthScheme paramAuthScheme, HttpContext paramHttpContext);
	
	Map<String, Header> getChallenges(HttpHost paramHttpHost, HttpResponse paramHttpResponse, HttpContext paramHttpContext) throws MalformedChallengeException;
	
	Queue<AuthOption> selectChallenges(Map<String, Header> paramMap, HttpHost paramHttpHost, HttpResponse paramHttpResponse, HttpContext paramHttpContext) throws MalformedChallengeException;
	
	boolean isAuthenticationRequested(HttpHost paramHttpHost, HttpResponse paramHttpResponse, HttpContext paramHttpContext);
	
	void authFailed(HttpHost paramHttpHost, AuthScheme paramAuthScheme, HttpContext paramHttpContext);
}
