/*
 * Opens one private SharedPreferences file under a fixed name and writes single values to it;
 * prefs and sharedPreferences just return getPreferences.
 */
package com.welvotra.sdks.smartvoicekitcommons.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The kit's own preferences file.
 */
object PreferenceStore {
    private const val NAME = "smart_voice_kit_preferences"

    fun getPreferences(context: Context): SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun prefs(context: Context): SharedPreferences = getPreferences(context)

    fun sharedPreferences(context: Context): SharedPreferences = getPreferences(context)

    /**
     * apply updates memory at once and writes to disk in the background, reporting no failure to
     * the caller.
     */
    fun put(preferences: SharedPreferences, key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * A null value removes the key.
     */
    fun putString(preferences: SharedPreferences, key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}
