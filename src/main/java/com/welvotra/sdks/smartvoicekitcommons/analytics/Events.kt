/*
 * Per-screen analytics events, each VIEW named screen plus constant, e.g.
 * HistoryDeleteScreen.VIEW.
 */
package com.welvotra.sdks.smartvoicekitcommons.analytics

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

/**
 * The screens' own events, by screen.
 */
object Events {
    /**
     * Private, so events of this kind exist only as the fields below.
     */
    private class ScreenEvent(override val name: String) : AnalyticsEvent

    object HistoryDeleteScreen {
        val VIEW: AnalyticsEvent = ScreenEvent("HistoryDeleteScreen.VIEW")
    }

    object HistoryDeleteAllScreen {
        val VIEW: AnalyticsEvent = ScreenEvent("HistoryDeleteAllScreen.VIEW")
    }
}
