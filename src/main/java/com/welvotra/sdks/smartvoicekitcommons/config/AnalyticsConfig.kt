package com.welvotra.sdks.smartvoicekitcommons.config

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent
import com.welvotra.sdks.smartvoicekitcommons.config.ThemeMode

/**
 * The host's analytics: it receives the kit's events and follows the kit's theme.
 */
interface AnalyticsConfig {
    fun track(event: AnalyticsEvent)
    fun applyTheme(mode: ThemeMode)
}
