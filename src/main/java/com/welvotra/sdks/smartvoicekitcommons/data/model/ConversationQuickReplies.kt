/*
 * Holds one top-level QuickReplies value, vertically aligned, with two button replies: the first
 * has a publishText action, the second a link action.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickRepliesAlignment
import com.welvotra.sdks.smartvoicekitcommons.data.dto.QuickReplyActionType

/**
 * Built once when the file's top-level properties load; the replies keep list order, and only the
 * second passes a non-null fourth argument.
 */
val fakeData = QuickReplies(
    type = "quickReplies",
    itemAlignment = QuickRepliesAlignment.vertical,
    replies = listOf(
        QuickReply(
            "button",
            "First quick reply",
            "First quick reply",
            null,
            QuickReplyAction(QuickReplyActionType.publishText, "hello")
        ),
        QuickReply(
            "button",
            "Second quick reply",
            "Second quick reply",
            "https://ya-webdesign.com/transparent250_/att-authorized-retailer-png-19.png",
            QuickReplyAction(QuickReplyActionType.link, "https://www.android.com/")
        )
    )
)
