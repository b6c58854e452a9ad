package com.welvotra.sdks.smartvoicekitcommons.data.dto

/**
 * publishText sends the reply's value as a text request; link opens it.
 */
enum class QuickReplyActionType {
    publishText,
    link
}
