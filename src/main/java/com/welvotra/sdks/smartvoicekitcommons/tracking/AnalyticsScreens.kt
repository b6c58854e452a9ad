package com.welvotra.sdks.smartvoicekitcommons.tracking

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

/**
 * Screens whose showing the kit reports.
 */
enum class AnalyticsScreens : AnalyticsEvent {
    HistoryDelete
}
