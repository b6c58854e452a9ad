/*
 * Contract that decides, from an IOException, an int and the context, whether to retry a request.
 */
package http.auth;

import java.io.IOException;

import cz.msebera.android.httpclient.protocol.HttpContext;

public interface RetryHandler {
	boolean retryRequest(IOException paramIOException, int paramInt, HttpContext paramHttpContext);
}
