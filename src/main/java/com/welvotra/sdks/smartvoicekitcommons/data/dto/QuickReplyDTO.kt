/*
 * Describes one button-type quick reply: optional tooltip, title and icon URL, plus a required
 * action.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class QuickReplyDTO(
        val type: String = "button",
        val tooltip: String?,
        val title: String?,
        val iconUrl: String?,
        val action: QuickReplyActionDTO,
)
