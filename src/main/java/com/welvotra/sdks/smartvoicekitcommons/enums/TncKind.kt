package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * The kinds of terms the user agrees to, each by the tncId the server gives it.
 */
enum class TncKind(private val id: String) {
    Primary("primary"),
    Secondary("secondary"),
    Tertiary("tertiary"),
    Quaternary("quaternary");

    fun id(): String = id
}
