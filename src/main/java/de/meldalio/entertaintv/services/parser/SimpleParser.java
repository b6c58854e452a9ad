/*
 * Parses an HTTP response body into T with a plain Gson instance, times the parse, and turns any
 * failure into an INVALID_RESPONSE ServiceException. T is captured by extending TypeToken, so
 * instances are anonymous subclasses with a concrete type argument.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.util.StepLogger;
import rest.HttpResponse;
import logging.Logger;
import lombok.SneakyThrows;
import app.url.Parser;

import java.util.concurrent.TimeUnit;

public class SimpleParser<T> extends TypeToken<T> implements Parser<HttpResponse, T, ServiceException> {

	public static final StringBuilder PARSE_TIME_LOG = new StringBuilder();
	public static boolean logParsing = true;
	public static long totalTime = 0;

	private static final String TAG = VsonParser.class.getSimpleName();

	/**
	 * Subclasses can override this to supply a configured Gson; the default builds a new,
	 * unconfigured instance on every parse.
	 */
	protected Gson getGson() {
		return new Gson();
	}

	@Override
	@SneakyThrows
	public T parse(HttpResponse parsable) {
		T result;

		try {
			StepLogger parsePerformance = StepLogger.createStarted("SIMPLE_PARSER_PERF", true);

			// getType() returns the captured generic type, so a target such as List<VodasAsset>
			// keeps its element type despite erasure.
			result = getGson().fromJson(parsable.getBody(), this.getType());

			parsePerformance.stop();

			parsePerformance.getElapsed(TimeUnit.MILLISECONDS);

			return result;
		} catch (Exception e) {
			Logger.logException(e);
			throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE);
		}
	}

}
