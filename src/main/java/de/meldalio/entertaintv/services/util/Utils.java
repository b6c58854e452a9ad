/*
 * Provides static helpers for the service layer: converting between epoch milliseconds and the
 * date strings the remote APIs use, building HttpRequest instances with session cookies, CSRF and
 * authorization headers and timeouts, JSON filter and property bodies for channel queries, cookie
 * and redirect handling, and duration formatting. Authenticated builders go through
 * setupRestClient(HttpRequest, AuthService), which picks either the init authenticate object or
 * the logged-in authentication object and then adds three cookies plus a CSRF header. The Vodas
 * builders instead ask the AuthService for a cached SAM3 token, renewing it when needed, before
 * adding their headers. Shared state is the lazily created cache directory and the static
 * SimpleDateFormat instances, several of which get their time zone reset to UTC on each use.
 */
package de.meldalio.entertaintv.services.util;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.network2.NetworkUtils;

import logging.Logger;

import lombok.SneakyThrows;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.model.Authentication;
import de.meldalio.entertaintv.services.model.Redirection;
import de.meldalio.entertaintv.services.model.huawei.HuaweiAuthenticate;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.network.DtNetworkInfo;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import app.core3.DeviceIdProvider;
import app.core3.DeviceUtils;
import app.core3.SessionApplication;

import rest.HttpRequest;
import rest.HttpResponse;

import time.Clock;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils
{
	/**
	 * Log level applied to each HttpRequest built in this class, either directly or through the
	 * four-argument setupRestClient.
	 */
	public static final HttpRequest.LogLevel logLevel = HttpRequest.LogLevel.VERBOSE;
	/**
	 * Default timeouts in milliseconds: 20 * 1000 = 20000 ms to connect and 10000 ms to read;
	 * getRestClient with explicit timeouts and getRedirectedUrl use their own values instead.
	 */
	public static final int NETWORK_CONNECT_TIMEOUT = 20 * 1000;
	public static final int NETWORK_READ_TIMEOUT = 10 * 1000;

	public static final String REDIRECT_TAG = "REDIRECT_URL";
	public static final String TAG_SAM3_VOD = "SAM3_VOD";

	/**
	 * Action name and extra keys for the in-process broadcast sent by
	 * sendUnacceptedResponseCodeBroadcast; receivers must register for and read these exact
	 * strings.
	 */
	public static final String BROADCAST_EXTRA_RESPONSE_TYPE = "broadcast.extra.response.checker.response.type";
	public static final String BROADCAST_EXTRA_RESPONSE_CODE = "broadcast.extra.response.checker.response.code";
	public static final String BROADCAST_EXTRA_RESPONSE_URL = "broadcast.extra.response.checker.response.url";
	public static final String BROADCAST_UNACCEPTED_RESPONSE_CODE = "broadcast.response.checker.unaccepted.response.code";

	private Utils() {}

	private static File cacheDir;

	/**
	 * Builds the File for an "http" subfolder of the application cache directory on first call and
	 * reuses it afterwards; constructing a File does not create the directory on disk. Requires
	 * SessionApplication to already have an application context.
	 */
	public static File getCacheDir()
	{
		if (cacheDir == null)
		{
			cacheDir = new File(SessionApplication.getAppContext().getCacheDir(), "http");
		}
		return cacheDir;
	}

	/**
	 * These formatters are shared across calls. Those without UTC, Vodas or cast in their name
	 * format in the time zone that was the default when they were created. DATE_FORMAT is the
	 * exception: getDateTimestamp, through getTimestamp, resets it to the current default zone.
	 */
	private static final SimpleDateFormat TIME_FORMAT =  new SimpleDateFormat("HH:mm", Locale.GERMANY);
	private static final SimpleDateFormat DATE_TIME_FORMAT =  new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);
	public static final SimpleDateFormat DATE_TIME_FORMAT_UTC =  new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);

	private static final SimpleDateFormat DATE_TIME_SAFI_FORMAT =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
	private static final SimpleDateFormat DATE_FORMAT =  new SimpleDateFormat("yyyyMMdd", Locale.GERMANY);
	private static final SimpleDateFormat DATE_FORMAT_UTC =  new SimpleDateFormat("yyyyMMdd", Locale.GERMANY);
	private static final SimpleDateFormat PLAY_BILL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

	private static final SimpleDateFormat VODAS_BOOKMARK_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.GERMANY);
	private static final SimpleDateFormat CAST_COMFORT_FEATURE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMANY);
	/**
	 * Pattern ending in a zone name, read by getRequestTimeFormat and getRequestTimeFormatMin and
	 * given to DateTimeFormatter in getPlayBillDateFromString.
	 */
	private static final String DATE_PATTERN_WITH_ZONE = "yyyy-MM-dd HH:mm:ss z";

	/**
	 * Returns a fraction from 0 to 1, not a percentage. Example: start 1000, end 3000 and now 2000
	 * give 1000 / 2000 = 0.5.
	 */
	public static double getCurrentTimeProgressPercent(long startTime, long endTime)
	{
		double progress = 0D;
		long now = new Date().getTime();
		// Gives 0 when the interval is reversed or has not started yet, and 1 once now reaches the
		// end.
		if (startTime <= endTime && now > startTime)
		{
			if (endTime <= now)
			{
				progress = 1D;
			}
			else
			{
				long totalLen = endTime - startTime;
				long partialLen = now - startTime;
				if (totalLen > 0)
				{
					progress = (double) partialLen / (double) totalLen;
				}
			}
		}
		return progress;
	}

	/**
	 * Produces 14 digits in yyyyMMddHHmmss form in the formatter's local zone.
	 */
	public static String getTimestampInDateTimeString(long timestamp)
	{
		return DATE_TIME_FORMAT.format(timestamp);
	}

	public static String getUtcTimestampInDateTimeString(long timestamp)
	{
		// UTC is set on the shared formatter before every call, so the output never depends on the
		// device zone.
		DATE_TIME_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		return DATE_TIME_FORMAT_UTC.format(timestamp);
	}

	public static String getTimestampInSafiDateTimeString(long timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return DATE_TIME_SAFI_FORMAT.format(calendar.getTime());
	}

	/**
	 * 24-hour clock with minutes only, e.g. 14:05.
	 */
	public static String getTimestampInTimeString(long timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return TIME_FORMAT.format(calendar.getTime());
	}

	/**
	 * Only the date part is kept, and it is the UTC date. For example, 00:30 local time in a UTC+1
	 * zone is 23:30 UTC, so the result is the previous day's date.
	 */
	public static String getUtcDateString(long timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		DATE_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		return DATE_FORMAT_UTC.format(calendar.getTime());
	}

	/**
	 * Keeps milliseconds and appends a literal Z after formatting in UTC.
	 */
	public static String getUtcCastComfortDateString(long timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		CAST_COMFORT_FEATURE_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		return CAST_COMFORT_FEATURE_DATE_FORMAT.format(calendar.getTime());
	}

	/**
	 * Reads a yyyyMMdd string as local midnight. Returns 0 for an empty or unparseable input.
	 */
	public static long getDateTimestamp(String dateString)
	{
		return Utils.getTimestamp(dateString, DATE_FORMAT, false);
	}

	/**
	 * Same layout as the cast format but without milliseconds, also forced to UTC.
	 */
	public static String getUtcVodasBookmarkDateString(long timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		VODAS_BOOKMARK_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		return VODAS_BOOKMARK_DATE_FORMAT.format(calendar.getTime());
	}

	/**
	 * A new formatter per call, so any pattern can be used without touching shared state. An
	 * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String formatTimestamp(String pattern, long timestamp)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.GERMAN);
		return simpleDateFormat.format(timestamp);
	}

	public static String formatTimestampUtc(String pattern, long timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.GERMAN);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * Returns 0 for null, empty or unparseable input and logs the parse failure. The time zone is
	 * set on the caller's formatter and stays set for later users of that same instance.
	 * DateFormat.parse accepts a matching prefix and ignores trailing text.
	 */
	public static long getTimestamp(String dateString, SimpleDateFormat simpleDateFormat, boolean forceUtc)
	{
		long timestamp = 0L;
		if (!TextUtils.isEmpty(dateString))
		{
			try
			{
				TimeZone timeZone = forceUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
				simpleDateFormat.setTimeZone(timeZone);
				timestamp = simpleDateFormat.parse(dateString).getTime();
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		return timestamp;
	}

	/**
	 * Builds a one-off formatter for the pattern, then uses the shared parsing rules above.
	 */
	public static long getTimestamp(String dateString, String pattern, boolean forceUtc)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.GERMAN);
		return getTimestamp(dateString, simpleDateFormat, forceUtc);
	}

	/**
	 * Returns the local-zone 00:00:00 and 23:59:59 of the calendar day that contains the
	 * timestamp.
	 */
	public static Pair<Long, Long> getDayStartEndTimePair(long timestamp)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(timestamp));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long dayStart = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		return new Pair<>(dayStart, calendar.getTimeInMillis());
	}

	/**
	 * Returns the day start and end times; a negative offset moves the start back, a positive one moves the end forward.
	 */
	public static Pair<Long, Long> getDayStartEndTimePair(long timestamp, int offsetHours)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(timestamp));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long dayStart = calendar.getTimeInMillis();
		// A negative offset only widens the start. For example, -2 gives 22:00 of the previous
		// day; the long factor 3600000L keeps the multiplication in long arithmetic.
		long start = offsetHours < 0 ? dayStart + offsetHours * 3600000L : dayStart;
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		long dayEnd = calendar.getTimeInMillis();
		// A positive offset only widens the end, e.g. +3 gives 02:59:59 of the next day. A zero
		// offset leaves both bounds at the plain day limits.
		long end = offsetHours > 0 ? dayEnd + offsetHours * 3600000L : dayEnd;
		return new Pair<>(start, end);
	}


	/**
	 * Parses a date/time string as UTC and formats it in the device time zone
	 * @param localDateString
	 * @return the converted date time string, or the input if it could not be parsed
	 */
	public static String convertLocalDateToUtc(String localDateString)
	{

		// The input is read as UTC in yyyyMMddHHmmss form. The output uses the same pattern in the
		// device's default zone, so a time of 120000 in a UTC+2 zone becomes 140000 with the same
		// date.
		DateFormat inputFormat = new SimpleDateFormat(DATE_TIME_FORMAT.toPattern(), Locale.GERMANY);
		inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		Calendar utcCalendar = Calendar.getInstance();
		String utcDate="";
		try
		{
			utcCalendar.setTime(inputFormat.parse(localDateString));
			DateFormat outFormat = new SimpleDateFormat(DATE_TIME_FORMAT.toPattern(), Locale.getDefault());
			utcDate = outFormat.format(utcCalendar.getTime());
		}
		catch (Exception e)
		{
			Logger.logException(e);
			utcDate = localDateString;
		}

		return utcDate;
	}

	public static String convertExtendedFormatToSimplified(String extendedDateTime)
	{
		String simplifiedDateTime = null;

		// Both parsing and formatting use the default zone, so the wall-clock digits pass through
		// unchanged. Any suffix after the seconds, such as an offset, is ignored by parse. Returns
		// null when parsing fails.
		DateFormat extendedDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMAN);
		try
		{
			Date parsedDate = extendedDateTimeFormat.parse(extendedDateTime);
			simplifiedDateTime = DATE_TIME_FORMAT.format(parsedDate);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}

		return simplifiedDateTime;
	}

	/**
	 * Formats the given date string (or "now") as yyyyMMdd000000. Optionally adds days to the date.
	 */
	public static String getRequestTimeFormat(String localDateTimeStringWithZone, int offsetDays)
	{
		// The argument must not be null, since equals is called on it. For "now", or when parsing
		// fails, the calendar keeps the current time. Only a positive offsetDays is applied; zero
		// and negative values are ignored.
		DateFormat inputFormat = new SimpleDateFormat(DATE_PATTERN_WITH_ZONE, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		if (!localDateTimeStringWithZone.equals("now"))
		{
			try
			{
				calendar.setTime(inputFormat.parse(localDateTimeStringWithZone));
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		if (offsetDays > 0)
		{
			calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
		}
		// Digits are not pattern letters, so "000000" is copied literally and the time part is
		// always midnight. For example, offsetDays 1 at 15:30 yields the next day's date followed
		// by 000000.
		SimpleDateFormat returnFormat = new SimpleDateFormat("yyyyMMdd000000", Locale.getDefault());
		return returnFormat.format(calendar.getTime());
	}

	/**
	 * Formats the given date string (yyyy-MM-dd HH:mm:ss z) or "now" as yyyyMMddHHmm00. Optionally adds minutes.
	 */
	public static String getRequestTimeFormatMin(String localDateTimeStringWithZone, int offsetMin)
	{
		DateFormat inputFormat = new SimpleDateFormat(DATE_PATTERN_WITH_ZONE, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat returnFormat = new SimpleDateFormat("yyyyMMddHHmm00", Locale.getDefault());

		// "now".equals keeps a null argument off the parse path, and the failure of a null parse
		// is caught. Note the fallbacks differ: a parse failure leaves Calendar's system time in
		// place, while "now" reads Clock.getInstance().
		if (!"now".equals(localDateTimeStringWithZone))
		{
			try
			{
				calendar.setTime(inputFormat.parse(localDateTimeStringWithZone));
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		else
		{
			long now = Clock.getInstance().currentTimeMillis();

			calendar.setTimeInMillis(now);
		}

		// Only positive minute offsets are applied. The trailing 00 in the pattern is literal, so
		// 10:07:42 with offset 5 becomes ...1012 followed by 00.
		if (offsetMin > 0)
		{
			calendar.add(Calendar.MINUTE, offsetMin);
		}
		return returnFormat.format(calendar.getTime());
	}

	/**
	 * Chaining request rest builder with authentication cookies
	 *
	 * @param restClientBuilder {@link HttpRequest} instance
	 * @param authenticate With the given authentication object (contains cookies)
	 * @return {@link HttpRequest} instance
	 */
	private static HttpRequest setupRestClient(HttpRequest restClientBuilder,
											   HuaweiAuthenticate authenticate)
	{
		Logger.debug("setupRestClient", "with HuaweiAuthenticate");
		// Passes the three session values from the authenticate object to the four-argument
		// overload.
		return setupRestClient(restClientBuilder, authenticate.getjSessionId(), authenticate.getcSessionId(), authenticate.getCsrfToken()).setLogLevel(logLevel);
	}


	/**
	 * Chaining request rest builder with authentication cookies
	 *
	 * @param restClientBuilder {@link HttpRequest} instance
	 * @param authenticate With the given authentication object (contains cookies)
	 * @return {@link HttpRequest} instance
	 */
	private static HttpRequest setupRestClient(HttpRequest restClientBuilder,
	                                           HuaweiDTAuthenticate authenticate)
	{
		Logger.debug("setupRestClient", "with HuaweiDTAuthenticate");
		return setupRestClient(restClientBuilder, authenticate.getjSessionId(), authenticate.getcSessionId(), authenticate.getCsrfToken()).setLogLevel(logLevel);
	}

	/**
	 * Chaining request rest builder with authentication cookies
	 *
	 * @param restClientBuilder {@link HttpRequest} instance
	 * @param jSession - JSESSIONID
	 * @param cSessionId - CSESSIONID
	 * @param csrfToken - X_CSRFToken
	 * @return {@link HttpRequest} instance
	 */
	private static HttpRequest setupRestClient(HttpRequest restClientBuilder,
											   String jSession,
											   String cSessionId,
											   String csrfToken)
	{
		// The CSRF token is sent twice: as the CSRFSESSION cookie and as the X_CSRFToken header
		// set below. The JSESSIONID and CSESSIONID cookies carry the session ids.
		ArrayList<HttpCookie> cookies = new ArrayList<>();
		cookies.add(new HttpCookie("JSESSIONID", jSession));
		cookies.add(new HttpCookie("CSESSIONID", cSessionId));
		cookies.add(new HttpCookie("CSRFSESSION", csrfToken));

		// Also applies the default log level and timeouts, so every cookie-bearing builder ends up
		// with them.
		return restClientBuilder.setHeader("X_CSRFToken", csrfToken).setCookies(cookies).setLogLevel(logLevel).setTimeouts(NETWORK_CONNECT_TIMEOUT, NETWORK_READ_TIMEOUT);
	}

	/**
	 * Creates {@link HttpRequest} instance setup with Huawei session cookies
	 *
	 * @param url The request will be sent to this url
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getRestClient(String url, HuaweiAuthenticate authenticate)
	{
		// Fresh builder with the cookies and CSRF header from the given authenticate object.
		return setupRestClient(new HttpRequest(url), authenticate);
	}

	public static HttpRequest getRestClient(String url, HuaweiDTAuthenticate authenticate)
	{
		return setupRestClient(new HttpRequest(url), authenticate);
	}


	/**
	 * Creates cacheable {@link HttpRequest} instance setup with Huawei session cookies
	 *
	 * @param url The request will be sent to this url
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getCachedRestClient(String url, AuthService authService)
	{
		// The AuthService overload of setupRestClient chooses which session cookies to add. The
		// shared cache directory enables response caching for this builder.
		return setupRestClient(new HttpRequest(url)
							.setCacheDir(getCacheDir()), authService).setLogLevel(logLevel);
	}

	/**
	 * Creates cacheable {@link HttpRequest} instance
	 *
	 * @param url The request will be sent to this url
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getCachedRestClient(String url)
	{
		// Cacheable builder without any session cookies or CSRF header.
		return new HttpRequest(url)
						.setCacheDir(getCacheDir()).setLogLevel(logLevel).setTimeouts(NETWORK_CONNECT_TIMEOUT, NETWORK_READ_TIMEOUT);
	}


	/**
	 * Creates cacheable {@link HttpRequest} instance setup with Huawei session cookies
	 *
	 * @param url The request will be sent to this url
	 * @param body Post body in json format
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getCachedRestClientPostBodyJson(String url, JsonObject body, AuthService authService)
	{
		// Uses the same cookie selection as getCachedRestClient, then switches to POST with the
		// JSON object serialised through toString.
		return getCachedRestClient(url, authService)
						.setMethod(HttpRequest.HttpMethod.POST)
						.setBody(body.toString())
						.addHeader("Content-Type", "application/json");
	}


	/**
	 * Creates {@link HttpRequest} instance setup with Huawei session cookies
	 *
	 * @param url The request will be sent to this url
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getRestClient(String url, AuthService authService)
	{
		// Cookies depend on the AuthService state. When no init object is available, the builder
		// gets no cookies, and its timeouts come from HttpRequest's defaults rather than this
		// class.
		return setupRestClient(new HttpRequest(url), authService).setLogLevel(logLevel);
	}

	/**
	 * Creates {@link HttpRequest} instance with the given timeouts
	 *
	 * @param url The request will be sent to this url
	 * @param connectTimeoutInMs connection timeout
	 * @param readTimeoutInMs read timeout
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getRestClient(String url, int connectTimeoutInMs, int readTimeoutInMs)
	{
		// No cookies or headers are added. The caller's timeouts replace the defaults.
		return new HttpRequest(url)
						.setLogLevel(logLevel)
						.setTimeouts(connectTimeoutInMs, readTimeoutInMs);
	}

	/**
	 * Creates {@link HttpRequest} instance
	 *
	 * @param url The request will be sent to this url
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getRestClient(String url)
	{
		// Plain builder with the default timeouts and no session data.
		return new HttpRequest(url).setLogLevel(logLevel).setTimeouts(NETWORK_CONNECT_TIMEOUT, NETWORK_READ_TIMEOUT);
	}

	/**
	 * Creates {@link HttpRequest} instance setup with Huawei session cookies and with post body
	 *
	 * @param url The request will be sent to this url
	 * @param body Post body in json
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getRestClientPostBodyJson(String url, JsonObject body, AuthService authService)
	{
		// POST with a JSON body on top of the AuthService-selected session cookies.
		return getRestClient(url, authService)
				.setMethod(HttpRequest.HttpMethod.POST)
				.setBody(body.toString())
				.addHeader("Content-Type", "application/json").setLogLevel(logLevel);

	}

	/**
	 * Creates Vodas {@link HttpRequest} instance
	 *
	 * @param url The request will be sent to this url
	 * @return {@link HttpRequest} instance
	 */
	public static HttpRequest getVodasRestClient(String url, String deviceToken, EntertainTvServices services)
	{
		// Passes a null cache directory, so this builder is set up without the shared http cache
		// folder.
		return getVodasRestClientWithCache(url, null, deviceToken, services);
	}

	public static JsonArray getChannelDynamicFilters()
	{
		// One filter object with key IsHide and value "-1".
		JsonArray filters = new JsonArray();
		JsonObject hiddenFilter = new JsonObject();
		hiddenFilter.addProperty("key", "IsHide");
		hiddenFilter.addProperty("value", "-1");
		filters.add(hiddenFilter);
		return filters;
	}

	public static JsonArray getChannelDynamicProperties()
	{
		// Builds one property object whose include list names the response paths the server should
		// return. Adding or removing a path changes which fields come back for each dynamic
		// channel entry.
		JsonArray properties = new JsonArray();
		JsonObject property = new JsonObject();
		property.addProperty("name", "logicalChannelDynamic");
		property.addProperty("include",
				"/channelDynamicList/logicalChannelDynamic/contentId,/channelDynamicList/logicalChannelDynamic/chanNo,/channelDynamicList/logicalChannelDynamic/type,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/mediaId,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/externalCode,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/playurl,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/btvCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/btvCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/btvCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/btvCR/ca,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/btvBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/btvBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/btvBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrCR/tm,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrRecCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrRecCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrRecCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrRecCR/l,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrRecBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrRecBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrRecBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/cpvrRecCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/cpvrRecCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/cpvrRecCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/cpvrRecBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/cpvrRecBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/cpvrRecBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/castBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/castBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/castBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/castBR/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayCR/mpt,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayCR/mpd,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayCR/ca,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrOnlinePlayBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadCR/mpt,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadCR/mpd,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/npvrDownloadBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/dt,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/l,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/du,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/tm,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irCR/ca,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/irBR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/e,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/r/*,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/dt,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/l,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/du,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/tm,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvCR/ca,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvBR/is,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvBR/va,/channelDynamicList/logicalChannelDynamic/physicalChannels/physicalChannelDynamic/pltvBR/r/*,");
		properties.add(property);
		return properties;
	}

	public static JsonArray getChannelFilters()
	{
		// Same IsHide filter as getChannelDynamicFilters, plus a second filter with key type and
		// value VAS.
		JsonArray filters = new JsonArray();
		JsonObject hiddenFilter = new JsonObject();
		hiddenFilter.addProperty("key", "IsHide");
		hiddenFilter.addProperty("value", "-1");
		JsonObject typeFilter = new JsonObject();
		typeFilter.addProperty("key", "type");
		typeFilter.addProperty("value", "VAS");
		filters.add(hiddenFilter);
		filters.add(typeFilter);
		return filters;
	}

	public static JsonArray getChannelProperties()
	{
		JsonArray properties = new JsonArray();
		JsonObject property = new JsonObject();
		property.addProperty("name", "logicalChannel");
		// Include list of the logical and physical channel paths requested, in the same format as
		// the dynamic property list.
		property.addProperty("include",
				"/channellist/logicalChannel/contentId,/channellist/logicalChannel/type,/channellist/logicalChannel/name,/channellist/logicalChannel/chanNo,/channellist/logicalChannel/sysChanNo,/channellist/logicalChannel/introduce,/channellist/logicalChannel/pictures/picture/imageType,/channellist/logicalChannel/pictures/picture/href,/channellist/logicalChannel/foreignsn,/channellist/logicalChannel/externalCode,/channellist/logicalChannel/categoryIds,/channellist/logicalChannel/physicalChannels/physicalChannel/mediaId,/channellist/logicalChannel/physicalChannels/physicalChannel/dvbInfo/*,/channellist/logicalChannel/physicalChannels/physicalChannel/fileFormat,/channellist/logicalChannel/physicalChannels/physicalChannel/externalCode,/channellist/logicalChannel/physicalChannels/physicalChannel/definition");
		properties.add(property);
		return properties;
	}

	/**
	 * Joins content ids with commas and no trailing separator. For example, channels A, B and C
	 * give "A,B,C", and an empty list gives "".
	 */
	public static String getChannelIdList(List<HuaweiChannel> channels)
	{
		StringBuilder builder = new StringBuilder();
		for (HuaweiChannel channel : channels)
		{
			builder.append(channel.getContentId());
			if (!channels.get(channels.size() - 1).equals(channel))
			{
				builder.append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * fromIndex is inclusive, and toIndex is clamped to the list size. With 5 channels, from 3 and
	 * to 10 give the ids at indices 3 and 4; a fromIndex at or past the end gives an empty list. A
	 * null or empty channel list also gives an empty list.
	 */
	public static List<String> getChannelIds(List<HuaweiChannel> channels, int fromIndex, int toIndex)
	{
		List<String> channelIds = new ArrayList<>();
		if (!ServiceTools.isEmpty(channels))
		{
			int end = Math.min(toIndex, channels.size());
			for (int index = fromIndex; index < end; index++)
			{
				channelIds.add(channels.get(index).getContentId());
			}
		}
		return channelIds;
	}

	public static String getCookieValue(HttpResponse response, String name)
	{
		return getCookieValue(getCookies(response), name);
	}

	/**
	 * Returns the value of the first cookie whose name matches exactly, case-sensitively, or null
	 * when the list is null or has no match.
	 */
	public static String getCookieValue(List<HttpCookie> cookies, String name)
	{
		if (cookies != null)
		{
			for (HttpCookie cookie : cookies)
			{
				if (name.equals(cookie.getName()))
				{
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * A single Set-Cookie header can hold several cookies, so every parsed cookie is collected. A
	 * null response or a missing header gives an empty list. A malformed header makes
	 * HttpCookie.parse throw IllegalArgumentException, which is not caught here.
	 */
	public static List<HttpCookie> getCookies(HttpResponse response)
	{
		List<HttpCookie> cookies = new ArrayList<>();
		if (response != null)
		{
			List<String> setCookieHeaders = response.getHeaders().get("Set-Cookie");
			if (setCookieHeaders != null)
			{
				for (String header : setCookieHeaders)
				{
					cookies.addAll(HttpCookie.parse(header));
				}
			}
		}
		return cookies;
	}

	/**
	 * Returns the X-Enhanced-Status header value, or null when the response is null.
	 */
	public static String getEnhancedStatus(HttpResponse response)
	{
		if (response != null)
		{
			return response.getHeader("X-Enhanced-Status");
		}
		return null;
	}

	/**
	 * Resolves the SAM3 url from the init response configuration.
	 */
	public static String getSam3Url(HuaweiInit init, String contentId, String imageSenderType)
	{
		// Same lookup, but missing data throws instead of returning "".
		return getSam3Url(init, contentId, imageSenderType, true);
	}

	/**
	 * Resolves the SAM3 url from the init response configuration.
	 * Throws {@link ServiceException} on missing data if throwOnError is set, else returns an empty string.
	 */
	@SneakyThrows
	public static String getSam3Url(HuaweiInit init, String contentId, String imageSenderType, boolean throwOnError)
	{
		// @SneakyThrows lets the checked ServiceException escape without a throws clause. Input is
		// rejected when init is null or when both contentId and imageSenderType are empty.
		String result = "";

		if (init == null || (TextUtils.isEmpty(contentId) && TextUtils.isEmpty(imageSenderType)))
		{
			if (throwOnError)
			{
				throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
			}
			else
			{
				return result;
			}
		}

		String baseUrl = init.getSam3Url(contentId);

		// A non-empty URL from init for the content id takes precedence. Otherwise the
		// SAM3ServiceURL entry of the customize config is concatenated directly with
		// imageSenderType, with no separator: base B and sender X give BX.
		if (!TextUtils.isEmpty(baseUrl))
		{
			result = baseUrl;
		}
		else if (init.getCustomizeConfig() != null && !TextUtils.isEmpty(init.getCustomizeConfig().get("SAM3ServiceURL")))
		{
			baseUrl = init.getCustomizeConfig().get("SAM3ServiceURL");
			result = baseUrl + imageSenderType;
		}
		else if (throwOnError)
		{
			throw new ServiceException(ServiceException.StatusCode.INVALID_PARAMETERS);
		}

		return result;
	}

	/**
	 * Builds the four string properties in a fixed order; the dates are passed through as the
	 * caller formatted them.
	 */
	public static JsonObject getRequestBody(String contentType, String contentIds, String fromDate, String toDate)
	{
		JsonObject bodyObject = new JsonObject();
		bodyObject.addProperty("contentType", contentType);
		bodyObject.addProperty("contentIds", contentIds);
		bodyObject.addProperty("fromDate", fromDate);
		bodyObject.addProperty("toDate", toDate);
		return bodyObject;
	}

	/**
	 * Cuts the string into two-character chunks, where the last chunk may be a single character.
	 * For example, "abcde" gives ab, cd, e, and an empty string gives an empty list.
	 */
	private static List<String> splitInTokens(String format)
	{
		List<String> tokens = new ArrayList<>();
		int tokenLen = 2;
		for (int offset = 0; offset < format.length(); offset += tokenLen)
		{
			tokens.add(format.substring(offset, Math.min(format.length(), offset + tokenLen)));
		}
		return tokens;
	}

	/**
	 * For input in yyyyMMddHHmm... layout, chunk 0 is the century, 1 the two-digit year, 2 the
	 * month, 3 the day, 4 the hour and 5 the minute. The output is "dd.MM.yy | HH:mm" without the
	 * century. Inputs shorter than 11 characters yield fewer than six chunks and are returned
	 * unchanged.
	 */
	public static String getRecordingTimeFormat(@NonNull String recordingDate)
	{
		String returnFormat = recordingDate;
		List<String> split = splitInTokens(recordingDate);
		if (split.size() > 5)
		{
			returnFormat = String.format("%s.%s.%s | %s:%s",
										 split.get(3),
										 split.get(2),
										 split.get(1),
										 split.get(4),
										 split.get(5));
		}
		return returnFormat;
	}

	/**
	 * Reads the 14-digit yyyyMMddHHmmss layout as UTC. Returns 0 for empty input or when parsing
	 * fails.
	 */
	public static long getRecordingTimestamp(String timestampString)
	{
		if (TextUtils.isEmpty(timestampString)) return 0L;

		DateFormat recDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMANY);
		recDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			Date d = recDateFormat.parse(timestampString);
			return d.getTime();
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
		return 0L;
	}
	public static boolean isDebugBuild()
	{
		return false;
	}

	/**
	 * Sends the broadcast through LocalBroadcastManager, so it stays inside this app's process.
	 */
	public static void sendUnacceptedResponseCodeBroadcast(String responseType, int responseCode, String responseUrl)
	{
		LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(new Intent(Utils.BROADCAST_UNACCEPTED_RESPONSE_CODE)
												.putExtra(Utils.BROADCAST_EXTRA_RESPONSE_TYPE, responseType)
												.putExtra(Utils.BROADCAST_EXTRA_RESPONSE_CODE, responseCode)
												.putExtra(Utils.BROADCAST_EXTRA_RESPONSE_URL, responseUrl));
	}

	/**
	 * The cache directory is passed through as given; getVodasRestClient passes null.
	 */
	public static HttpRequest getVodasRestClientWithCache(String url, File cacheDir, String deviceToken, EntertainTvServices services)
	{
		return setupVodasRestClient(new HttpRequest(url)
								.setCacheDir(cacheDir).setTimeouts(NETWORK_CONNECT_TIMEOUT, NETWORK_READ_TIMEOUT)
								.setLogLevel(logLevel), deviceToken, services);
	}

	/**
	 * Headers are added in this order: device token, VOD token, client id. The VOD step may call
	 * the auth service to renew the token before the request is returned. Each header is set only
	 * when its value is present, so the builder can come back without an Authorization header.
	 * services.device() is dereferenced without a null check.
	 */
	public static HttpRequest setupVodasRestClient(HttpRequest restClientBuilder, final String deviceToken, EntertainTvServices services)
	{
		setDeviceToken(restClientBuilder, deviceToken);
		Sam3Tokens vodToken = getValidVodToken(services.auth());
		setVodAuthorizationToken(restClientBuilder, vodToken);
		setClientId(restClientBuilder, services.device().getClientId());

		return restClientBuilder;

	}

	private static void setClientId(HttpRequest restClientBuilder, String clientId)
	{
		if (!TextUtils.isEmpty(clientId))
		{
			restClientBuilder.setHeader("X-STBSerialNumber", clientId);
		}
	}

	private static void setDeviceToken(HttpRequest restClientBuilder, String deviceToken)
	{
		if (!TextUtils.isEmpty(deviceToken))
		{
			// For example, device token abc yields TAuth realm="device",device_token="abc".
			String tokenHeader = String.format("TAuth realm=\"device\",device_token=\"%s\"", deviceToken);
			restClientBuilder.setHeader("X-Device-Authorization", tokenHeader);
		}
	}

	private static void setVodAuthorizationToken(HttpRequest restClientBuilder, Sam3Tokens vodToken)
	{
		// Skips the header when the token is missing or still expired after a renewal attempt. The
		// realm is the token's scope.
		if (vodToken != null && !vodToken.isExpired())
		{
			String tokenHeader = String.format("TAuth realm=\"%s\",tauth_token=\"%s\"", vodToken.getScope(), vodToken.getAccessToken());
			restClientBuilder.setHeader("Authorization", tokenHeader);
		}
	}

	private static Sam3Tokens getValidVodToken(AuthService authService)
	{
		// Returns null without contacting the service when there is no auth service or the user is
		// not logged in. A cached "ngtvvod" token is reused as long as it has not expired.
		if (authService == null || !authService.isLoggedIn()) return null;

		Sam3Tokens result = authService.getCachedToken("ngtvvod");

		if (result != null && !result.isExpired()) return result;

		// listQueueEvents runs before refreshSam3Token, which is called with true as its second
		// argument. If either throws, result keeps the expired cached token, or null if there was
		// none. In that case the null warning is skipped, and setVodAuthorizationToken then drops
		// the expired token.
		try
		{
			Logger.info(TAG_SAM3_VOD, "Sam3 VOD vodToken null or expired, renewing it.");
			authService.listQueueEvents();
			result = authService.refreshSam3Token("ngtvvod", true);
			Logger.info(TAG_SAM3_VOD, "Sam3 VOD vodToken renewed.");
		}
		catch (Exception ignored) {}

		if (result == null) Logger.warn(TAG_SAM3_VOD, "Could not renew SAM3 VOD token!!!");

		return result;
	}

	public static String setupBootstrapUrl(final String baseUrl, final ServiceConfig config)
	{
		Context context = SessionApplication.getAppContext();
		String model = config.getModel();
		// Dots are removed from the version name, so 1.2.3 becomes 123. The firmware value is the
		// SDK_INT number, and both deviceId and duid come from the same DeviceIdProvider call.
		String appVersion = DeviceUtils.getAppVersionName(context).replace(".", "");
		String deviceId = DeviceIdProvider.getDeviceId(context);
		String firmware = Integer.toString(Build.VERSION.SDK_INT);
		String runtimeVersion = String.valueOf(587700720);
		String duid = DeviceIdProvider.getDeviceId(context);
		String appName = config.getAppNameQuery();

		// String.replace substitutes every occurrence, and placeholders absent from baseUrl leave
		// it unchanged. A null replacement value, for example a null model or app name query,
		// makes replace throw NullPointerException. The literal text appname=vod is swapped for
		// the config's app name query.
		return baseUrl
				.replace("%model%", model)
				.replace("%deviceId%", deviceId)
				.replace("%appVersion%", appVersion)
				.replace("%firmware%", firmware)
				.replace("%runtimeVersion%", runtimeVersion)
				.replace("%duid%", duid)
				.replace("appname=vod", appName);
	}

	/**
	 * Logs an error and throws NULL_HUAWEI_INIT_OBJECT when init is missing; otherwise does
	 * nothing.
	 */
	public static void checkHuaweiInitNull(HuaweiInit huaweiInit) throws ServiceException
	{
		if (huaweiInit == null)
		{
			Logger.error("authService.getInit() is null throw ServiceException");
			throw new ServiceException(ServiceException.StatusCode.NULL_HUAWEI_INIT_OBJECT);
		}
	}

	public static HttpRequest setupRestClient(final HttpRequest restClientBuilder, final AuthService authService)
	{
		HttpRequest httpRequest;
		Authentication authentication = authService.getAuthentication();
		// Falls back to the init's HuaweiAuthenticate when any of these holds: there is no
		// authentication, the user is not logged in, the authentication object is invalid, or the
		// service is VOD-only. Only a fully logged-in, non-VOD-only state uses the
		// HuaweiDTAuthenticate from the authentication object.
		if (authentication == null || !authService.isLoggedIn() || !authService.hasValidAuthenticationObject() || authService.isVodOnly())
		{
			HuaweiInit init = authService.getInit();
			// Without an init object the builder is returned untouched: no cookies, no CSRF header
			// and no timeouts are added here.
			httpRequest = init != null ? setupRestClient(restClientBuilder, init.getHuaweiAuthenticate()) : restClientBuilder;
		}
		else
		{
			httpRequest = setupRestClient(restClientBuilder, authentication.getHuaweiDTAuthenticate());
		}
		return httpRequest;
	}

	public static Redirection getRedirectedUrl(String from, String userAgent)
	{
		final String TAG = REDIRECT_TAG;
		StepLogger step = StepLogger.createStarted(TAG);
		String to = null;
		Redirection redirection = null;

		HttpURLConnection con = null;

		try
		{
			URL url = new URL(from);

			step.step("connect");
			Logger.debug(TAG, "from: " + from);

			con = (HttpURLConnection) url.openConnection();
			// Short limits keep this lookup quick: 1000 ms to connect and 500 ms to read.
			// Redirects are followed by HttpURLConnection itself, which does not follow a redirect
			// that changes protocol.
			con.setReadTimeout(500);
			con.setConnectTimeout(1000);
			con.setInstanceFollowRedirects(true);

			if (userAgent != null)
				con.addRequestProperty("User-Agent", userAgent);

			int statusCode = con.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK)
			{
				// After getResponseCode, getURL returns the final address reached through any
				// redirects. A 200 with no redirect therefore yields the original URL.
				to = con.getURL().toString();
				String setCookie = getSessionCookie(con);

				step.step("redirection found");

				Logger.debug(TAG, "  to: " + to);
				redirection = new Redirection(to, setCookie);
			}
			else
			{
				to = from;
			}

			con.disconnect();

			step.step("disconnect");
		}
		catch (IOException e)
		{
			Logger.logException(e);
			to = from;
			step.step("redirection connection failed");
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}

		// Logs "original" whenever the final URL equals the input, including a 200 response
		// without a redirect.
		step.lastStep("return " + (from.equals(to) ? "original" : "redirected"));

		// Only a 200 response yields a Redirection carrying the session cookie. A non-200 status
		// or an IOException, which includes a malformed URL, yields a new Redirection with the
		// original URL and no session cookie.
		return redirection == null ? new Redirection(to, null) : redirection;
	}

	/**
	 * Scans header names for an exact, case-sensitive Set-Cookie match. Returns the first raw
	 * header value containing the substring "session", unparsed and with all its attributes, or
	 * null when none matches.
	 */
	private static String getSessionCookie(HttpURLConnection con)
	{
		for (String key : con.getHeaderFields().keySet())
		{
			if ("Set-Cookie".equals(key))
			{
				List<String> setCookieValues = con.getHeaderFields().get(key);
				if (!ServiceTools.isEmpty(setCookieValues))
				{
					for (String value : setCookieValues)
					{
						if (!TextUtils.isEmpty(value) && value.contains("session"))
						{
							return value;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Splits seconds into hours, minutes and seconds. With 3725 seconds, validate false gives
	 * 01:02:05 and validate true gives 1:02:05. When validate is true and hours are 0, the hour
	 * part is dropped and " min(s)" is appended: 125 gives 02:05 min(s).
	 */
	public static String getHourMinSecIntelligent(long seconds, boolean validate)
	{
		long hours = seconds / 3600;
		long hourSeconds = hours * 3600;
		long minutes = (seconds - hourSeconds) / 60;
		long minuteSeconds = minutes * 60;
		long secondsOnly = seconds - hourSeconds - minuteSeconds;

		String hoursStr = (validate && hours == 0) ? "" : ((hours < 10 && !validate) ? "0" + hours: "" + hours) + ":";
		String minutesStr =  minutes < 10 ? "0" + minutes : "" + minutes;
		String secondsStr = secondsOnly < 10 ? "0" + secondsOnly: "" + secondsOnly;
		String optionalHoursStr = validate && hours == 0 ? " min(s)" : "";

		// With validate set, a whole number of hours collapses to a short form: 7200 gives 2
		// hour(s).
		if (validate && hours > 0 && minutes == 0 && secondsOnly == 0)
		{
			optionalHoursStr = " hour(s)";

			return hours + optionalHoursStr;
		}

		return hoursStr + minutesStr + ":" + secondsStr + optionalHoursStr;
	}

	/**
	 * toSeconds truncates toward zero, so -1500 ms becomes 1 second with a minus sign: -00:01
	 * min(s). Anything from -999 to 999 ms becomes 00:00 min(s).
	 */
	public static String getHumanReadableTimeAmount(long miliseconds)
	{
		boolean negative = miliseconds < 0;
		long seconds = Math.abs(TimeUnit.MILLISECONDS.toSeconds(miliseconds));

		if (seconds < 86400)
		{
			return (negative ? "-" : "") + getHourMinSecIntelligent(seconds, true);
		}

		// Durations of a day or more show days plus an hour:minute:second remainder in the
		// non-validate form. For example, 90061 seconds is 1 day plus 3661 seconds, which gives
		// 1d01:01:01, while exactly 86400 gives 1 day(s).
		int days = (int) seconds / 86400;
		int daySeconds = 24 * 60 * 60 * days;
		int hourSeconds = (int) (seconds - daySeconds);

		String hoursStr = hourSeconds == 0 ? days + " day(s)" : days + "d" + getHourMinSecIntelligent(hourSeconds, false);

		return (negative ? "-" : "") + hoursStr;
	}

	public static DtNetworkInfo getNetworkConnectionType()
	{
		// Both flags are read from the active network info that NetworkUtils returns for the
		// application context.
		NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(SessionApplication.getAppContext());

		return new DtNetworkInfo(
				NetworkUtils.isWifiConnected(networkInfo),
				NetworkUtils.isFastConnected(networkInfo));
	}

	/**
	 * Returns the first play bill in list order that reports being on air, or null for a null or
	 * empty list or when none is on air.
	 */
	public static HuaweiPlayBill getOngoingProgram(List<HuaweiPlayBill> playBills)
	{
		if (!ServiceTools.isEmpty(playBills))
		{
			for (HuaweiPlayBill playbill : playBills)
			{
				if (playbill.isOnAir()) return playbill;
			}
		}

		return null;
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss in the formatter's local zone; returns 0 and logs when parsing
	 * fails.
	 */
	private static long parseDateTimeOnly(String datestamp)
	{
		try
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(PLAY_BILL_FORMAT.parse(datestamp));

			return calendar.getTimeInMillis();
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}

		return 0;
	}

	public static long getPlayBillDateFromString(String datestamp)
	{
		// UTC is rewritten to GMT before splitting on single spaces. Input needs at least a date
		// and a time token, otherwise the result is 0; tokens after the third are ignored. A null
		// input throws NullPointerException.
		String[] split = datestamp.replace("UTC", "GMT").split(" ");

		if (split.length > 1)
		{
			String dateTime = split[0] + " " + split[1];

			// java.time is only available from API 26 (O). On older devices, or when zone parsing
			// fails, the zone token is ignored and the date and time are read in the device zone.
			if(split.length >= 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				String zoneValue = split[0] + " " + split[1] + " " + split[2];
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_PATTERN_WITH_ZONE, Locale.GERMANY);

				try
				{
					ZonedDateTime zoneDate =  ZonedDateTime.parse(zoneValue, formatter);
					Instant instant = zoneDate.toInstant();

					return instant.toEpochMilli();
				}
				catch (Exception e)
				{
					Logger.logException(e);
					return parseDateTimeOnly(dateTime);
				}
			}
			else
			{
				return parseDateTimeOnly(dateTime);
			}
		}

		return 0;
	}

}
