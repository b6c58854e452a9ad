package com.welvotra.sdks.smartvoicekitcommons.settings

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.enums.DarkMode

/**
 * The dark mode setting, kept in the kit's preferences: initialise stores the mode the host
 * configured, and the kit's parts read it back from there.
 */
class DarkModeSettings(context: Context) : SettingsRepository {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    override fun initialise() {
        preferences.edit().putString(KEY_DARK_MODE, AppSettings.darkMode.name).apply()
    }

    fun getDarkMode(): DarkMode =
        preferences.getString(KEY_DARK_MODE, null)?.let { DarkMode.valueOf(it) } ?: AppSettings.darkMode

    fun isEnabled(): Boolean = getDarkMode() == DarkMode.ON

    fun isDarkMode(): Boolean = isEnabled()

    private companion object {
        const val PREFERENCES = "smart_voice_kit_settings"
        const val KEY_DARK_MODE = "dark_mode"
    }
}
