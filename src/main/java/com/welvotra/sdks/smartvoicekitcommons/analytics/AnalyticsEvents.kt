/*
 * Each constant implements AnalyticsEvent's name with the enum's own name, so events are reported
 * exactly as written, e.g. "PIN" or "VoiceRecognitionStarted"; the consent constants pair accepted
 * and revoked for four levels.
 */
package com.welvotra.sdks.smartvoicekitcommons.analytics

import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent

/**
 * The user actions the kit reports.
 */
enum class AnalyticsEvents : AnalyticsEvent {
    VoiceRecognitionStarted,
    VocaliseText,
    ResponseTap,
    HistoryRefresh,
    EXPAND,
    COLLAPSE,
    PIN,
    RETRY,
    AUDIO_FEEDBACK,
    VOICE_NOT_RECOGNISED_FEEDBACK,
    WRONG_SKILL_INVOKED_FEEDBACK,
    MisunderstoodRecommendation,
    EmptyRequestRecommendation,
    FeedbackConsentDeclined,
    ConsentAccepted,
    ConsentRevoked,
    SecondaryConsentAccepted,
    SecondaryConsentRevoked,
    TertiaryConsentAccepted,
    TertiaryConsentRevoked,
    QuaternaryConsentAccepted,
    QuaternaryConsentRevoked
}
