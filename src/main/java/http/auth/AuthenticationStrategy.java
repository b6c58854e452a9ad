package http.auth;

import auth.AuthOption;
import auth.AuthScheme;

import cz.msebera.android.httpclient.auth.MalformedChallengeException;

import http.Header;
import http.HttpHost;
import http.HttpResponse;

import java.util.Map;
import java.util.Queue;

import protocol.HttpContext;

/**
 * Challenge handling for a host: detect a challenge, collect and select challenges, then report
 * whether the chosen scheme succeeded or failed.
 */
public interface AuthenticationStrategy {
	void authSucceeded(HttpHost paramHttpHost, AuthScheme paramAuthScheme, HttpContext paramHttpContext);
	
	/**
	 * Both challenge methods may throw MalformedChallengeException.
	 */
	Map<String, Header> getChallenges(HttpHost paramHttpHost, HttpResponse paramHttpResponse, HttpContext paramHttpContext) throws MalformedChallengeException;
	
	Queue<AuthOption> selectChallenges(Map<String, Header> paramMap, HttpHost paramHttpHost, HttpResponse paramHttpResponse, HttpContext paramHttpContext) throws MalformedChallengeException;
	
	boolean isAuthenticationRequested(HttpHost paramHttpHost, HttpResponse paramHttpResponse, HttpContext paramHttpContext);
	
	void authFailed(HttpHost paramHttpHost, AuthScheme paramAuthScheme, HttpContext paramHttpContext);
}
