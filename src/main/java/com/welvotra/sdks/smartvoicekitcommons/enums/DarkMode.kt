package com.welvotra.sdks.smartvoicekitcommons.enums

/**
 * AUTO follows the system's night mode.
 */
enum class DarkMode {
    ON,
    OFF,
    AUTO
}
