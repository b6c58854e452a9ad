/*
 * A single shared instance, built when the companion is first used, forwards each event to the
 * analytics tracker.
 */
package com.welvotra.sdks.smartvoicekitcommons.reporting

import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

/**
 * Reports the kit's own events to its analytics tracker.
 */
class EventReporter private constructor() {

    fun report(event: AnalyticsEvent) = Analytics.instance().track(event)

    companion object {
        // The private constructor makes this the only instance.
        private val shared = EventReporter()

        fun getInstance(): EventReporter = shared
    }
}
