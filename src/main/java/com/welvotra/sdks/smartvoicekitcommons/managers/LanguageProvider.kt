package com.welvotra.sdks.smartvoicekitcommons.managers

import android.content.Context
import java.util.Locale

/**
 * The language the kit talks in: the device's current locale.
 */
object LanguageProvider {

    fun currentLocale(): Locale = Locale.getDefault()

    /**
     * The language tag sent as Accept-Language, e.g. "de-DE".
     */
    fun getLanguageTag(context: Context): String = context.resources.configuration.locales[0].toLanguageTag()
}
