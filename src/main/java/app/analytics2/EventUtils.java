/*
 * Builds analytics event objects in JSON. An event carries an action name, its attributes stored
 * as JSON text, and two timestamps: one from Clock.getInstance().now() and one local,
 * human-readable time built by formatCurrentTime. addEventAction either stamps the action onto an
 * object that already has both time keys, or wraps the object as the attributes of a new event.
 * buildEventJson is buildEventJsonFull with no custom attributes.
 */
package app.analytics2;

import time.Clock;

import java.util.Calendar;

import org.json.JSONObject;

import logging.Logger;

public final class EventUtils {
	
	public static JSONObject addEventAction(final String eventAction, final JSONObject incomingJson) {
		// An object with both time keys counts as an existing event, so it is changed in place and
		// returned as the same instance. A failed put is only logged, and the object still comes
		// back.
		if (incomingJson.has("EVENT_G_TIME") && incomingJson.has("EVENT_L_TIME")) {
			try {
				incomingJson.put("EVENT_ACTION", eventAction);
			} catch (final Exception actionEx) {
				Logger.log(1, actionEx, () -> EventUtils.fallbackMessage());
			}
			return incomingJson;
		}
		// Both timestamps are stored as strings. The first is the decimal text of the clock's long
		// value.
		final String g_time = Long.toString(Clock.getInstance().now());
		final String l_time = formatCurrentTime();
		return buildEventJson(eventAction, incomingJson, g_time, l_time);
    	}
	
	public static JSONObject buildEventJson(final String eventAction, final JSONObject appAttrs, final String g_time, final String l_time) {
		return buildEventJsonFull(eventAction, appAttrs, null, g_time, l_time);
    	}
	
	public static JSONObject buildEventJsonFull(final String eventAction, final JSONObject appAttrs, final JSONObject custAttrs, final String g_time, final String l_time) {
		final JSONObject event = new JSONObject();
		try {
			event.put("EVENT_ACTION", eventAction);
			if (appAttrs != null) {
				// Attributes are stored as their JSON text, not as a nested object, so readers
				// must parse EVENT_ATTRS again.
				event.put("EVENT_ATTRS", appAttrs.toString());
			}
			// Custom attributes are left out when they are null or have no keys.
			if (custAttrs != null && custAttrs.length() != 0) {
				event.put("EVENT_ATTRS_CUST", custAttrs.toString());
			}
			event.put("EVENT_G_TIME", g_time);
			event.put("EVENT_L_TIME", l_time);
			return event;
		} catch (final Exception buildEx) {
			Logger.log(1, buildEx, () -> EventUtils.errorMessage());
		}
		// Reached only after a put threw and the error was logged, so callers can get null here.
		return null;
    	}
	
	public static String formatCurrentTime() {
		final Calendar cal = Calendar.getInstance();
		final int hour = cal.get(Calendar.HOUR_OF_DAY);
		final int minute = cal.get(Calendar.MINUTE);
		final int second = cal.get(Calendar.SECOND);
		final int day = cal.get(Calendar.DAY_OF_MONTH);
		final int month = cal.get(Calendar.MONTH);
		final int year = cal.get(Calendar.YEAR);
		// Fields are not zero-padded, and Calendar months start at 0, so monthNumbers shifts them.
		// At 9:07:03 on the 5th of month index 2, the result is "5:3:<year>:9:7:3".
		return day + ":" + EventUtils.monthNumbers[month] + ":" + year + ":" + hour + ":" + minute + ":" + second;
    	}
	
	private static String errorMessage() {
		return "Core_EventUtils getDataPointJson()";
    	}
	
	private static String fallbackMessage() {
		return " getDataPointJson()";
   	} 
	
	/**
	 * Maps Calendar.MONTH values 0 to 11 onto calendar month numbers 1 to 12.
	 */
	public static int[] monthNumbers = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
}
