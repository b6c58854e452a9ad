package com.welvotra.sdks.smartvoicekitcommons.events

/**
 * An event or screen that the kit reports to the host's analytics, by name.
 */
interface AnalyticsEvent {
    val name: String

    object FeedbackScreen : AnalyticsEvent {
        override val name = "FeedbackScreen"
    }

    object FeedbackConsentScreen : AnalyticsEvent {
        override val name = "FeedbackConsentScreen"
    }
}
