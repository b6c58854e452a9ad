package com.welvotra.sdks.smartvoicekitwidgets.imaging

import android.content.Context
import com.welvotra.sdks.smartvoicekitwidgets.R

/** The share of the conversation's width that a request bubble takes. */
fun requestWidthFactor(context: Context): Float = percent(context, R.integer.svk_request_width_percent)

/** The share of the conversation's width that an answer bubble takes. */
fun responseWidthFactor(context: Context): Float = percent(context, R.integer.svk_response_width_percent)

/** The share of the conversation's width that a card takes. */
fun cardWidthFactor(context: Context): Float = percent(context, R.integer.svk_card_width_percent)

private fun percent(context: Context, id: Int): Float = context.resources.getInteger(id) / 100f
