/*
 * Wraps the app's default SharedPreferences behind static typed getters and putters that all act
 * on one shared instance created by init, so init(Context) must run before any other call. Each
 * put writes through one shared editor and commits at once. The *Prefixed variants first pass the
 * key through prefixKey so values can be kept per prefix. Objects and string lists are stored as
 * Gson JSON strings, and the session, cache and maintenance flags live only in static fields and
 * are never written to preferences.
 */
package de.meldalio.entertaintv.services.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BaseSettings {

    protected SharedPreferences preferences;
    /**
     * One editor is obtained in the constructor and reused by every put and by clearAll, so each
     * commit also writes whatever else is staged on it.
     */
    protected SharedPreferences.Editor editor;
    /**
     * Set through setPrefix; while null or empty, the prefixed helpers use the bare key.
     */
    protected String prefix;

    protected static Gson gson;
    protected static BaseSettings instance;

    /**
     * These three flags exist only in memory and start as false in each new process.
     */
    protected static boolean sessionFlag;
    protected static boolean cacheDisabled;
    protected static boolean maintenanceFlag;

    static {
        gson = new Gson();
    }

    @SuppressLint("CommitPrefEdits")
    protected BaseSettings(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        editor = preferences.edit();
    }

    protected static BaseSettings putLongPrefixed(String key, long value) {
        return putLong(instance.prefixKey(key), value);
    }

    protected static BaseSettings putObject(String key, Object value) {
        // A null value is written as an empty string before the key is checked, so only a non-null
        // value with an empty key throws; getObject turns the empty string back into null.
        if (value == null)
            return putString(key, "");

        if (TextUtils.isEmpty(key))
            throw new IllegalArgumentException("key is empty or null");

        return putString(key, gson.toJson(value));
    }

    protected static BaseSettings putObjectPrefixed(String key, Object value) {
        return putObject(instance.prefixKey(key), value);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    protected static BaseSettings putString(String key, String value) {
        instance.editor.putString(key, value);
        instance.editor.commit();
        return instance;
    }

    protected static BaseSettings putStringPrefixed(String key, String value) {
        return putString(instance.prefixKey(key), value);
    }

    public static void setPrefix(String name) {
        instance.prefix = name;
    }

    public static void enableMaintenanceFlag() {
        maintenanceFlag = true;
    }

    public static void disableMaintenanceFlag() {
        maintenanceFlag = false;
    }

    public static void toggleSessionFlag() {
        sessionFlag = !sessionFlag;
    }

    /**
     * Removes every key, global and prefixed alike, including stored tokens.
     */
    public static void clearAll() {
        instance.editor.clear().commit();
    }

    public static void enableCache() {
        cacheDisabled = false;
    }

    public static void clearSessionFlag() {
        sessionFlag = false;
    }

    public static void disableCache() {
        cacheDisabled = true;
    }

    protected static boolean getBoolean(String key, boolean defValue) {
        return instance.preferences.getBoolean(key, defValue);
    }

    protected static boolean getBooleanPrefixed(String key, boolean defValue) {
        return getBoolean(instance.prefixKey(key), defValue);
    }

    protected static int getInt(String key, int defValue) {
        return instance.preferences.getInt(key, defValue);
    }

    protected static int getIntPrefixed(String key, int defValue) {
        return getInt(instance.prefixKey(key), defValue);
    }

    /**
     * For prefix "user1" and key "parental_control_age_rating" this yields
     * "user1_parental_control_age_rating"; a null or empty prefix returns the key unchanged.
     */
    private String prefixKey(String key) {
        return TextUtils.isEmpty(prefix) ? key : prefix + '_' + key;
    }

    protected static long getLong(String key, long defValue) {
        return instance.preferences.getLong(key, defValue);
    }

    protected static long getLongPrefixed(String key, long defValue) {
        return getLong(instance.prefixKey(key), defValue);
    }

    protected static <T> T getObject(String key, Class<T> clazz) {
        String json = getString(key, null);
        // A missing key, an empty stored string and a null class all give null.
        if (TextUtils.isEmpty(json) || clazz == null)
            return null;

        return gson.fromJson(json, clazz);
    }

    protected static <T> T getObjectPrefixed(String key, Class<T> clazz) {
        return getObject(instance.prefixKey(key), clazz);
    }

    protected static String getString(String key, String defValue) {
        return instance.preferences.getString(key, defValue);
    }

    protected static String getStringPrefixed(String key, String defValue) {
        return getString(instance.prefixKey(key), defValue);
    }

    /**
     * Returns null rather than an empty list when the key is missing or empty; otherwise Gson
     * parses the JSON array through a TypeToken for List<String>.
     */
    protected static List<String> getStringList(String key) {
        String tmps = getString(key, null);
        if (TextUtils.isEmpty(tmps))
            return null;

        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return (List<String>) gson.fromJson(tmps, listType);
    }

    protected static List<String> getStringListPrefixed(String key) {
        return getStringList(instance.prefixKey(key));
    }

    public static void init(Context c) {

        // Only the first call creates the instance; later calls keep it and ignore their context.
        if (instance == null) {
            synchronized (BaseSettings.class) {
                instance = new BaseSettings(c);
            }
        }
    }

    public static boolean isCacheDisabled() {
        return cacheDisabled;
    }

    public static boolean isMaintenanceFlag() {
        return maintenanceFlag;
    }

    public static boolean isSessionFlag() {
        return sessionFlag;
    }

    protected static BaseSettings putBoolean(String key, boolean value) {
        instance.editor.putBoolean(key, value);
        instance.editor.commit();
        return instance;
    }

    protected static BaseSettings putBooleanPrefixed(String key, boolean value) {
        return putBoolean(instance.prefixKey(key), value);
    }

    protected static BaseSettings putInt(String key, int value) {
        instance.editor.putInt(key, value);
        instance.editor.commit();
        return instance;
    }

    protected static BaseSettings putIntPrefixed(String key, int value) {
        return putInt(instance.prefixKey(key), value);
    }

    protected static BaseSettings putLong(String key, long value) {
        instance.editor.putLong(key, value);
        instance.editor.commit();
        return instance;
    }

}
