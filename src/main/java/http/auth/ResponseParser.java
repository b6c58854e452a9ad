/*
 * Contract that produces an HTTP response for a request, or throws IOException.
 */
package http.auth;

import client.HttpUriRequest;

import http.HttpResponse;

import java.io.IOException;

public interface ResponseParser {
	HttpResponse parse(HttpUriRequest paramHttpConnection) throws IOException;
}
