package de.meldalio.entertaintv.smartphone.utils;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * Returns a boolean for a JSONObject not throwing an exception
     * when encountering missing data.
     *
     * @param jsonObject the parent JSONObject
     * @param key the parent JSONObject key value
     * @param defaultValue a default value that will be returned on exceptions
     *
     * @return the JSONObject boolean value (if exists) on key.
     */
    public static boolean getBooleanOrDefault(final JSONObject jsonObject, String key, boolean defaultValue) {
        // Any exception, including a null jsonObject or a missing key, yields defaultValue.
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception jsonException) {
            return defaultValue;
        }
    }

    /**
     * Returns the JSONObject for a JSONObject not throwing an exception
     * when encountering missing data.
     *
     * @param jsonObject the parent JSONObject
     * @param key the parent JSONObject key value
     *
     * @return the JSONObject (if exists) on key or null.
     */
    public static JSONObject getJsonObjectOrNull(final JSONObject jsonObject, String key) {
        // Null means the key is missing, its value is not an object, or jsonObject is null.
        try {
            return jsonObject.getJSONObject(key);
        } catch (Exception jsonException) {
            return null;
        }
    }

    /**
     * Returns a string for a JSONObject not throwing an exception
     * when encountering missing data.
     *
     * @param jsonObject the parent JSONObject
     * @param key the parent JSONObject key value
     *
     * @return the JSONObject String value (if exists) on key or null.
     */
    public static String getStringOrNull(final JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception jsonException) {
            return null;
        }
    }

    /**
     * Adds an int value to a JSONObject
     * @param jsonObject the JSONObject that will be dispatched with the added value
     * @param key the key linked to the value
     * @param value the value added
     * @return returns the jsonObject instance.
     */
    public static JSONObject putInt(final JSONObject jsonObject, String key, int value) {
        // Failures are swallowed and the same instance is returned for chaining, so a null
        // jsonObject returns null.
        try {
            jsonObject.put(key, value);
        } catch (Exception jsonException) {
            // Do not handle the exception.
        }
        return jsonObject;
    }

    /**
     * Adds an string value to a JSONObject
     * @param jsonObject the JSONObject that will be dispatched with the added value
     * @param key the key linked to the value
     * @param value the value added
     * @return returns the jsonObject instance.
     */
    public static JSONObject putString(final JSONObject jsonObject, String key, String value) {
        try {
            // A null value removes the key rather than storing null.
            jsonObject.put(key, value);
        } catch (Exception jsonException) {
            // Do not handle the exception.
        }
        return jsonObject;
    }

    /**
     * Adds an boolean value to a JSONObject
     * @param jsonObject the JSONObject that will be dispatched with the added value
     * @param key the key linked to the value
     * @param value the value added
     * @return returns the jsonObject instance.
     */
    public static JSONObject putBoolean(final JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception jsonException) {
            // Do not handle the exception.
        }
        return jsonObject;
    }

}
