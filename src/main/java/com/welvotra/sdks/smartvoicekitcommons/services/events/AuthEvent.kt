package com.welvotra.sdks.smartvoicekitcommons.services.events

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

/**
 * Sign-in failures of the kit's own login.
 */
enum class AuthEvent : AnalyticsEvent {
    TokenExpired,
    LoginFailed
}
