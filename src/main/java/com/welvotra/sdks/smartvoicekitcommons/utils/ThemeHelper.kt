/*
 * Decides whether dark mode is on by combining the DarkMode stored in DarkModeSettings with the
 * night bits of the current configuration. The stored value is read once, when the instance is
 * built, while AUTO asks the system again on each call to isDarkModeEnabled.
 */
package com.welvotra.sdks.smartvoicekitcommons.utils

import android.content.Context
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES

import com.welvotra.sdks.smartvoicekitcommons.enums.DarkMode
import com.welvotra.sdks.smartvoicekitcommons.enums.DarkMode.AUTO
import com.welvotra.sdks.smartvoicekitcommons.enums.DarkMode.OFF
import com.welvotra.sdks.smartvoicekitcommons.enums.DarkMode.ON
import com.welvotra.sdks.smartvoicekitcommons.settings.DarkModeSettings

internal class ThemeHelper private constructor(private val context: Context) {

    private val darkMode: DarkMode = DarkModeSettings(context).getDarkMode()

    fun getNightMode(): Int {
        // Masks uiMode down to its night bits: 0x21 & 0x30 gives 0x20, which is UI_MODE_NIGHT_YES,
        // so the result is MODE_NIGHT_YES. Undefined bits or a missing configuration fall back to
        // MODE_NIGHT_NO.
        return context.resources?.configuration?.uiMode?.and(UI_MODE_NIGHT_MASK)
            ?.let { nightMode ->
                when (nightMode) {
                    UI_MODE_NIGHT_YES -> {
                        MODE_NIGHT_YES
                    }
                    UI_MODE_NIGHT_NO -> {
                        MODE_NIGHT_NO
                    }
                    else -> {
                        MODE_NIGHT_NO
                    }
                }
            } ?: MODE_NIGHT_NO
    }

    fun getSystemDarkMode(): DarkMode =
        when (getNightMode()) {
            MODE_NIGHT_YES -> {
                ON
            }
            else -> {
                OFF
            }
        }

    fun isDarkModeEnabled(): Boolean =
        when (darkMode) {
            ON -> {
                true
            }
            OFF -> {
                false
            }
            AUTO -> {
                when (getSystemDarkMode()) {
                    ON -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }

    /**
     * The constructor is private, so instances come only through this companion, which hands the
     * constructor reference to SingletonHolder along with a Context.
     */
    companion object : SingletonHolder<ThemeHelper, Context>(
        ::ThemeHelper
    )
}
