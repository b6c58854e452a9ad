/*
 * Single analytics event, always reported under the name EntryLongPress.
 */
package com.welvotra.sdks.smartvoicekitcommons.analytics.events

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

object EntryLongPressEvent : AnalyticsEvent {
    override val name = "EntryLongPress"
}
