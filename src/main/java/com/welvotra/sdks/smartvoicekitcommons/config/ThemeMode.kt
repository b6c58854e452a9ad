/*
 * The theme AnalyticsConfig.applyTheme passes to the host's analytics.
 */
package com.welvotra.sdks.smartvoicekitcommons.config

enum class ThemeMode {
    Light,
    Dark
}
