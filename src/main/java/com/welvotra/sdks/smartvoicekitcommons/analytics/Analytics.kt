package com.welvotra.sdks.smartvoicekitcommons.analytics

import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

/**
 * The kit's one analytics tracker: it hands each event to the host's AnalyticsConfig, and drops it
 * while none is configured.
 */
class Analytics private constructor() {

    fun track(event: AnalyticsEvent) {
        TncIdType.Analytics.config?.track(event)
    }

    fun logEvent(event: AnalyticsEvent) = track(event)

    fun sendEvent(event: AnalyticsEvent) = track(event)

    fun trackEvent(event: AnalyticsEvent) = track(event)

    fun logScreen(screen: AnalyticsEvent) = track(screen)

    fun trackScreen(screen: AnalyticsEvent) = track(screen)

    companion object {
        private val shared = Analytics()

        fun instance(): Analytics = shared

        fun getInstance(): Analytics = shared
    }
}
