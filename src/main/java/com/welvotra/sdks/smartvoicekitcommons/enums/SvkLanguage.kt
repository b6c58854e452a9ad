package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * AUTO has an empty country, and EN maps to "us".
 */
enum class SvkLanguage(val value: String, val country: String) {
    EN("English", "us"),
    FR("French", "fr"),
    DE("German", "de"),
    AUTO("Auto", "")
}
