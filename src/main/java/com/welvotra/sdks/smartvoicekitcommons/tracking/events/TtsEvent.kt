package com.welvotra.sdks.smartvoicekitcommons.tracking.events

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

/**
 * What happens to a spoken answer.
 */
enum class TtsEvent : AnalyticsEvent {
    CANCEL
}
