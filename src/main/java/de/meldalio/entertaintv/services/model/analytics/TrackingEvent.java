/*
 * Carries one tracking event: a Type, an error flag and a string-keyed parameter map. Callers
 * build it with a constructor and chain addParameter calls, using the KEY_ and WAKEUP_ constants
 * as keys. Readers then query getType, isErrorEvent and getParameter.
 */
package de.meldalio.entertaintv.services.model.analytics;

import android.text.TextUtils;

import logging.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrackingEvent implements Serializable
{
	private static final String TAG = TrackingEvent.class.getSimpleName();

	public enum Type
	{
		UNACCEPTED_RESPONSE,
		DEVICE_REMOVED,
		INVALID_REFRESH_TOKEN,
		USER_LOGGED_OUT,
		NO_DEVICE_TO_REPLACE,
		MANUAL_LOGIN,
		MANUAL_OPENID_LOGIN,
		SILENT_LOGIN,
		LINE_AUTHENTICATION,
		LINE_AUTHENTICATION_RELOGIN,
		COMFORT_LOGIN,
		DEVICE_REMOVAL_FAILED,
		RELOGIN_FAILED,
		WAKEUP_FROM_STANDBY
	}

	private static final long serialVersionUID = -2976151277234332348L;

	/**
	 * Shared parameter keys, so that producers and readers of an event agree on the same strings.
	 */
	public static final String KEY_RESPONSE_URL = "key.response.checker.response.url";
	public static final String KEY_RESPONSE_CODE = "key.response.checker.response.code";
	public static final String KEY_RESPONSE_TYPE = "key.response.checker.response.type";
	public static final String KEY_ERROR_CODE = "key.response.checker.error.code";
	public static final String KEY_TARPIT_TIME = "key.tarpit.time";
	public static final String KEY_EXCEPTION = "key.exception";
	public static final String KEY_RESPONSE_REFRESH_TOKEN = "key.response.checker.refresh.token";

	public static final String WAKEUP_STANDBY_TOTAL_DURATION = "key.wakeup.total.duration";
	public static final String WAKEUP_STANDBY_SILENT_LOGIN_DURATION = "key.wakeup.silent.login.duration";
	public static final String WAKEUP_STANDBY_WAKEUP_DURATION = "key.wakeup.wakeup.duration";

	protected Type type;
	protected Map<String, Object> parameters;
	/**
	 * True unless the two-argument constructor sets it otherwise.
	 */
	protected boolean isErrorEvent = true;

	public TrackingEvent(Type type)
	{
		this.type = type;
		parameters = new HashMap<>();
	}

	public TrackingEvent(Type type, boolean isErrorEvent)
	{
		this.type = type;
		this.isErrorEvent = isErrorEvent;
		parameters = new HashMap<>();
	}

	public TrackingEvent addParameter(String key, Object value)
	{
		// Null or empty keys are logged and dropped, but this is still returned so that a chain
		// keeps going.
		if (TextUtils.isEmpty(key))
		{
			Logger.warn(TAG, "Parameter key cannot be null or empty!");
			return this;
		}

		// Guards against a null map, since subclasses can replace the protected field.
		if (parameters == null)
		{
			parameters = new HashMap<String, Object>();
		}

		// A repeated key overwrites the earlier value, and null values are stored as given.
		parameters.put(key, value);
		return this;
	}

	public Object getParameter(String key)
	{
		// Returns null both for an absent key and for a key stored with a null value.
		if ((parameters != null) && parameters.containsKey(key))
		{
			return parameters.get(key);
		}

		return null;
	}

	public Type getType()
	{
		return type;
	}

	public boolean isErrorEvent()
	{
		return isErrorEvent;
	}
}
