package com.welvotra.sdks.smartvoicekitcommons.extensions

import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseErrorCode
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.collapseEntryStatuses
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.doNotShowEntryStatuses
import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardType

private fun ConversationEntry.errorCode(): EntryResponseErrorCode? =
    EntryResponseErrorCode.values().firstOrNull { it.name == response?.errorCode }

/**
 * An entry is shown unless its visibility is GONE or its error is one that is never shown.
 */
fun ConversationEntry.canBeDisplayed(): Boolean =
    visibilityType != EntryResponseVisibilityType.GONE && errorCode() !in doNotShowEntryStatuses

/**
 * An entry whose error collapses it into a short line.
 */
val ConversationEntry.isCollapsibleEntry: Boolean
    get() = errorCode() in collapseEntryStatuses

/**
 * Whether the answer comes with a smartcard.
 */
val ConversationEntry.hasCard: Boolean
    get() = response?.smartcard?.id != null || response?.cardList?.isNotEmpty() == true

fun ConversationEntry.hasCard(): Boolean = hasCard

fun ConversationEntry.isGenericCard(): Boolean = response?.smartcard?.type == SmartcardType.GENERIC_CARD

fun ConversationEntry.isImageCard(): Boolean = response?.smartcard?.type == SmartcardType.IMAGE_CARD
