/*
 * Lists smartcard layouts with their string values and resolves a layout from such a value.
 */
package com.welvotra.sdks.smartvoicekitcommons.enums

import com.welvotra.sdks.smartvoicekitcommons.managers.LanguageProvider

enum class SmartcardLayout(val value: String) {
    GENERIC("GENERIC"),
    GENERIC_LIST("GENERICLIST"),
    GENERIC_FULL_TEXT("GENERICFULLTEXT"),
    PARTNER("PARTNER"),
    MEDIA_PLAYER("MEDIAPLAYER"),
    IMAGE("IMAGE"),
    IMAGE_LIST("IMAGELIST");

    companion object {
        // Case-insensitive lookup by layout value
        fun findByName(layoutName: String): SmartcardLayout? {
            values().forEach {
                // Both sides are uppercased with the current locale, so "genericlist" matches
                // GENERIC_LIST, while "GENERIC_LIST" finds nothing because only the value, never
                // the enum name, is compared.
                if (it.value.uppercase(LanguageProvider.currentLocale()) == layoutName.uppercase(LanguageProvider.currentLocale())) return it
            }
            // An unknown value returns null rather than throwing.
            return null
        }
    }
}
