/*
 * Collects a request's url, method, headers, cookies, body, timeouts, cache directory and log
 * level, then sends it through OkHttp in perform(), which turns every outcome into an
 * HttpResponse: a failed or impossible call comes back with code -1 and its exception instead of
 * throwing. execute() passes that response through the registered checkers in order, each able to
 * replace it, and then through the error handler; execute(checker) and executeChecked(handler)
 * apply only the one they are given. Clients, caches and the async thread pool are static and
 * shared by all instances.
 */
package rest;

import logging.Logger;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP request builder: url, method, headers, cookies, body, timeouts and an optional
 * cache directory. execute() and its other names run the request; a failed connection gives a
 * response with code -1 and the exception, so that the response checkers decide what to throw.
 */
public class HttpRequest {

	public enum HttpMethod { GET, POST, PUT, DELETE, HEAD, PATCH }
	public enum Method { GET, POST, PUT, DELETE, HEAD, PATCH }
	/**
	 * Method maps onto HttpMethod by constant name, so both enums have to keep the same constants.
	 */
	public HttpRequest setMethod(Method m) { return setMethod(HttpMethod.valueOf(m.name())); }
	public HttpRequest method(Method m) { return setMethod(HttpMethod.valueOf(m.name())); }
	public HttpRequest setBody(app.url.FormBuilder f) { return setBody(f.toString()); }
	public HttpRequest body(app.url.FormBuilder f) { return setBody(f.toString()); }
	/**
	 * Goes through execute(), so the registered checkers and error handler act before the parser
	 * sees the response.
	 */
	public <T, E extends Exception> T getParsedText(app.url.Parser<HttpResponse, T, E> p) throws E { return execute().parse(p); }
	public <T, E extends Exception> T parse(app.url.Parser<HttpResponse, T, E> p) throws E { return execute().parse(p); }


	public enum LogLevel { NONE, ERROR, INFO, VERBOSE }

	/**
	 * Checks a response and returns it (or a retried one), or throws.
	 */
	public interface ResponseChecker<E extends Exception> {
		HttpResponse throwIfNecessary(HttpRequest request, HttpResponse response) throws E;
	}

	/**
	 * Throws when the response is an error.
	 */
	public interface ErrorHandler<E extends Exception> {
		void throwIfNecessary(HttpResponse response) throws E;
	}

	private static final String TAG = "HttpRequest";
	private static final long CACHE_SIZE = 10L * 1024 * 1024;
	/**
	 * Every request derives its client from this one with newBuilder(), so all share its
	 * connection pool and threads while differing in timeouts and cache.
	 */
	private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder().build();
	/**
	 * One Cache per absolute directory path, made on first use and reused after, so two requests
	 * naming the same directory never open it through separate Cache objects.
	 */
	private static final Map<String, Cache> CACHES = new ConcurrentHashMap<>();
	private static final ExecutorService ASYNC = Executors.newCachedThreadPool();

	private String url;
	private HttpMethod method = HttpMethod.GET;
	/**
	 * Names are kept as given, so "Content-Type" and "content-type" are separate entries and both
	 * are sent; findHeader matches case-insensitively and takes the first.
	 */
	private final Map<String, List<String>> headers = new LinkedHashMap<>();
	private List<HttpCookie> cookies = new ArrayList<>();
	private String body;
	/**
	 * -1 means not set, which leaves the base client's timeout in place.
	 */
	private int connectTimeout = -1;
	private int readTimeout = -1;
	private File cacheDir;
	private LogLevel logLevel = LogLevel.NONE;
	private final List<ResponseChecker<?>> responseCheckers = new ArrayList<>();
	private ErrorHandler<?> errorHandler;

	public HttpRequest(String url) {
		this.url = url;
	}

	public String getUrl() { return url; }

	public HttpRequest setUrl(String url) { this.url = url; return this; }

	public HttpMethod getMethod() { return method; }

	public HttpRequest setMethod(HttpMethod method) { this.method = method; return this; }

	public HttpRequest method(HttpMethod method) { return setMethod(method); }

	/**
	 * Replaces any value the header had.
	 */
	public HttpRequest setHeader(String name, String value) {
		List<String> values = new ArrayList<>();
		values.add(value);
		headers.put(name, values);
		return this;
	}

	public HttpRequest header(String name, String value) { return setHeader(name, value); }

	/**
	 * Adds a value to the header, keeping the ones it had.
	 */
	public HttpRequest addHeader(String name, String value) {
		List<String> values = headers.get(name);
		if (values == null) {
			values = new ArrayList<>();
			headers.put(name, values);
		}
		values.add(value);
		return this;
	}

	public HttpRequest setCookies(List<HttpCookie> cookies) {
		// The list is copied, so later changes to the caller's list do not reach this request;
		// null becomes an empty list.
		this.cookies = cookies == null ? new ArrayList<>() : new ArrayList<>(cookies);
		return this;
	}

	public HttpRequest setBody(String body) { this.body = body; return this; }

	public HttpRequest body(String body) { return setBody(body); }

	/**
	 * Milliseconds; zero means no timeout.
	 */
	public HttpRequest setTimeouts(int connectTimeoutInMs, int readTimeoutInMs) {
		this.connectTimeout = connectTimeoutInMs;
		this.readTimeout = readTimeoutInMs;
		return this;
	}

	/**
	 * The read timeout in milliseconds, -1 when none was set.
	 */
	public int getTimeout() { return readTimeout; }

	/**
	 * Responses are cached there by their HTTP cache headers; null turns caching off.
	 */
	public HttpRequest setCacheDir(File cacheDir) { this.cacheDir = cacheDir; return this; }

	public HttpRequest setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; return this; }

	public HttpRequest logLevel(LogLevel logLevel) { return setLogLevel(logLevel); }

	/**
	 * Checkers run in the order added on every execute().
	 */
	public HttpRequest addResponseChecker(ResponseChecker<?> checker) {
		responseCheckers.add(checker);
		return this;
	}

	public HttpRequest responseChecker(ResponseChecker<?> checker) { return addResponseChecker(checker); }

	public HttpRequest setErrorHandler(ErrorHandler<?> errorHandler) { this.errorHandler = errorHandler; return this; }

	public HttpRequest errorHandler(ErrorHandler<?> errorHandler) { return setErrorHandler(errorHandler); }

	/**
	 * Runs the request through the checkers and error handler set on it.
	 */
	@SneakyThrows
	@SuppressWarnings("unchecked")
	public HttpResponse execute() {
		HttpResponse response = perform();
		for (ResponseChecker<?> checker : responseCheckers) {
			// @SneakyThrows lets a checked exception from a checker or the handler leave
			// undeclared. Each checker gets the response the previous one returned, so a retried
			// response goes on to the next.
			response = ((ResponseChecker<Exception>) checker).throwIfNecessary(this, response);
		}
		if (errorHandler != null) {
			((ErrorHandler<Exception>) errorHandler).throwIfNecessary(response);
		}
		return response;
	}

	public HttpResponse send() { return execute(); }

	/**
	 * Runs the request on a background thread; the response is not awaited.
	 */
	public void executeAsync() {
		// Only perform() runs here: registered checkers and the error handler are skipped, and the
		// response, failure included, is dropped.
		ASYNC.execute(this::perform);
	}

	public HttpResponse connect() { return execute(); }

	/**
	 * Runs the request and lets the given checker judge the response (it may run the request again).
	 */
	public <E extends Exception> HttpResponse execute(ResponseChecker<E> checker) throws E {
		// The registered checkers and error handler are not run on this path.
		return checker.throwIfNecessary(this, perform());
	}

	public <E extends Exception> HttpResponse process(ResponseChecker<E> checker) throws E { return execute(checker); }

	public <E extends Exception> HttpResponse connect(ResponseChecker<E> checker) throws E { return execute(checker); }

	public <E extends Exception> HttpResponse check(ResponseChecker<E> checker) throws E { return execute(checker); }

	public <E extends Exception> HttpResponse fetchResponse(ResponseChecker<E> checker) throws E { return execute(checker); }

	public <E extends Exception> HttpResponse fetch(ErrorHandler<E> handler) throws E { return executeChecked(handler); }

	public <E extends Exception> HttpResponse executeChecked(ErrorHandler<E> handler) throws E {
		HttpResponse response = perform();
		handler.throwIfNecessary(response);
		return response;
	}

	private String findHeader(String name) {
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
				return entry.getValue().get(0);
			}
		}
		return null;
	}

	private OkHttpClient client() {
		OkHttpClient.Builder builder = BASE_CLIENT.newBuilder();
		// Timeouts are applied only when set to 0 or more; OkHttp reads 0 as no timeout.
		if (connectTimeout >= 0) builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		if (readTimeout >= 0) builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
		if (cacheDir != null) {
			builder.cache(CACHES.computeIfAbsent(cacheDir.getAbsolutePath(), path -> new Cache(new File(path), CACHE_SIZE)));
		}
		return builder.build();
	}

	private Request buildRequest() {
		Request.Builder builder = new Request.Builder().url(url);
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			for (String value : entry.getValue()) {
				// A header added with a null value is left out rather than passed to OkHttp's
				// builder.
				if (value != null) builder.addHeader(entry.getKey(), value);
			}
		}
		// All cookies go out in one header as name=value pairs joined by "; ", a null value giving
		// "name="; attributes such as path or domain are not sent.
		if (!cookies.isEmpty()) {
			StringBuilder cookieHeader = new StringBuilder();
			for (HttpCookie cookie : cookies) {
				if (cookieHeader.length() > 0) cookieHeader.append("; ");
				cookieHeader.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
			}
			builder.addHeader("Cookie", cookieHeader.toString());
		}
		RequestBody requestBody = null;
		// OkHttp demands a body for POST, PUT and PATCH, so those get an empty one when none is
		// set.
		if (body != null || method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH) {
			String contentType = findHeader("Content-Type");
			// Without a Content-Type header a body goes out form-encoded, as HttpURLConnection sends it.
			requestBody = RequestBody.create(body == null ? "" : body, MediaType.parse(contentType == null ? "application/x-www-form-urlencoded" : contentType));
		}
		// OkHttp rejects a body on GET and HEAD, so a body set on such a request is dropped here;
		// DELETE keeps one if given.
		if (method == HttpMethod.GET || method == HttpMethod.HEAD) requestBody = null;
		return builder.method(method.name(), requestBody).build();
	}

	private HttpResponse perform() {
		if (logLevel == LogLevel.VERBOSE) Logger.verbose(TAG, method + " " + url);
		// The response is closed on leaving the block, which is why the body is read into a string
		// before returning. buildRequest() runs inside the try, so a malformed url or a bad header
		// also ends as a -1 response.
		try (Response response = client().newCall(buildRequest()).execute()) {
			// Keyed case-insensitively so that getHeader("content-type") finds "Content-Type";
			// repeated headers collect their values in arrival order.
			Map<String, List<String>> responseHeaders = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 0; i < response.headers().size(); i++) {
				List<String> values = responseHeaders.get(response.headers().name(i));
				if (values == null) {
					values = new ArrayList<>();
					responseHeaders.put(response.headers().name(i), values);
				}
				values.add(response.headers().value(i));
			}
			String text = response.body() == null ? "" : response.body().string();
			if (logLevel == LogLevel.VERBOSE) Logger.verbose(TAG, response.code() + " " + url);
			return new HttpResponse(url, response.code(), text, responseHeaders, null);
		} catch (IOException | RuntimeException e) {
			// Any level other than NONE logs the failure with its stack trace.
			if (logLevel != LogLevel.NONE) Logger.warn(TAG, method + " " + url + " failed", e);
			// A -1 response has a null body and no headers.
			return new HttpResponse(url, -1, null, new LinkedHashMap<>(), e);
		}
	}
}
