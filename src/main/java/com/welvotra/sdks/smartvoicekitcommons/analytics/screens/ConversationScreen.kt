/*
 * Single analytics event, always reported under the name ConversationScreen.
 */
package com.welvotra.sdks.smartvoicekitcommons.analytics.screens

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

object ConversationScreen : AnalyticsEvent {
    override val name = "ConversationScreen"
}
