package com.welvotra.sdks.smartvoicekitcommons.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.SmartcardData
import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardHackType
import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger

/**
 * Opens the card's service link (a deep link or web page) in the app that handles it.
 */
fun SmartcardData.startServiceLinkAction(context: Context) {
    val link = serviceLink?.takeIf { it.isNotBlank() } ?: return
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        ErrorLogger.logError(e)
    }
}

fun ConversationEntry.startServiceLinkAction(context: Context) {
    response?.smartcard?.data?.startServiceLinkAction(context)
}

@JvmName("startEntryServiceLinkAction")
fun startServiceLinkAction(data: ConversationEntry, context: Context) = data.startServiceLinkAction(context)

/**
 * Opens the answer card's service link once, without a tap, when its card requires it.
 */
fun ConversationEntry.startServiceLinkActionAutomatically(context: Context) {
    val card = response?.smartcard ?: return
    if (card.hackType != SmartcardHackType.REQUIRED || card.isActionAlreadyLaunched) return
    card.isActionAlreadyLaunched = true
    card.data?.startServiceLinkAction(context)
}
