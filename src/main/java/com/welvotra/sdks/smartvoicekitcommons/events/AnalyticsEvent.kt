package com.welvotra.sdks.smartvoicekitcommons.events

/**
 * An event or screen that the kit reports to the host's analytics, by name.
 */
interface AnalyticsEvent {
    val name: String
}
