/*
 * Groups quick reply buttons under type "quickReplies"; alignment defaults to vertical and replies
 * to an empty mutable list.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.dto

data class QuickRepliesDTO(
    val type: String = "quickReplies",
    val itemAlignment: QuickRepliesAlignment = QuickRepliesAlignment.vertical,
    val replies: ArrayList<QuickReplyDTO> = ArrayList()
)
