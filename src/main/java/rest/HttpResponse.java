package rest;

import app.url.Parser;

import java.util.List;
import java.util.Map;

/**
 * A received response: status code (-1 when no response came, with the exception), body text,
 * headers by case-insensitive name, the request url and the time it arrived.
 */
public class HttpResponse {

	private final String url;
	private final int statusCode;
	private final String body;
	private final Map<String, List<String>> headers;
	private final Exception exception;
	private final long timestamp = System.currentTimeMillis();

	public HttpResponse(String url, int statusCode, String body, Map<String, List<String>> headers, Exception exception) {
		this.url = url;
		this.statusCode = statusCode;
		this.body = body;
		this.headers = headers;
		this.exception = exception;
	}

	public String getUrl() { return url; }

	public int getStatusCode() { return statusCode; }

	public int getResponseCode() { return statusCode; }

	public boolean isSuccessful() { return statusCode >= 200 && statusCode < 300; }

	public String getBody() { return body; }

	public String getText() { return body; }

	public Exception getException() { return exception; }

	public Exception getError() { return exception; }

	/**
	 * Milliseconds since the epoch at which the response arrived.
	 */
	public long getTimestamp() { return timestamp; }

	public Map<String, List<String>> getHeaders() { return headers; }

	/**
	 * The first value of the header, or null.
	 */
	public String getHeader(String name) {
		List<String> values = headers.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public <T, E extends Exception> T parse(Parser<HttpResponse, T, E> parser) throws E {
		return parser.parse(this);
	}

	public <T, E extends Exception> T getParsedText(Parser<HttpResponse, T, E> parser) throws E { return parse(parser); }

	public <T, E extends Exception> T process(Parser<HttpResponse, T, E> parser) throws E { return parse(parser); }
}
