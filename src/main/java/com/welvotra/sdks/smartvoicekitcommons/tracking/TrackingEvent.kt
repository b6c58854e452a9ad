/*
 * An AnalyticsEvent enum with the single constant DeleteSelectionChanged.
 */
package com.welvotra.sdks.smartvoicekitcommons.tracking

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

enum class TrackingEvent : AnalyticsEvent {
    DeleteSelectionChanged
}
