package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import kotlin.math.min

/**
 * The width the conversation lays its bubbles out in: the list's whole width on a phone, at most
 * svk_conversation_max_width on a wider screen.
 */
object ResponsiveWidth {

    fun widthFor(context: Context, width: Int): Float =
        min(width.toFloat(), context.resources.getDimension(R.dimen.svk_conversation_max_width))
}
