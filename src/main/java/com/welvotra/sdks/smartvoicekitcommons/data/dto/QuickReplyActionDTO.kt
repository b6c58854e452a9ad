/*
 * Pairs an action type with its string value; both are required.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class QuickReplyActionDTO(
        val type: QuickReplyActionType,
        val value: String,
)
