package com.welvotra.sdks.smartvoicekitwidgets.conversation.response

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowPosition
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitcommons.extensions.getColorCompat
import com.welvotra.sdks.smartvoicekitwidgets.R

/**
 * The bubble behind a response row: the rows of one answer join on their start side, so only the
 * outer corners of the first and last row are fully round. The bot's colour, when given, fills it.
 */
object BubbleBackgrounds {
    fun create(
        context: Context,
        position: ConversationResponseRowPosition,
        visibilityType: EntryResponseVisibilityType,
        backgroundColor: String?
    ): Drawable {
        val round = 16.dpToPx().toFloat()
        val joined = 4.dpToPx().toFloat()
        val top = if (position == ConversationResponseRowPosition.SINGLE || position == ConversationResponseRowPosition.FIRST) round else joined
        val bottom = if (position == ConversationResponseRowPosition.SINGLE || position == ConversationResponseRowPosition.LAST) round else joined
        return GradientDrawable().apply {
            cornerRadii = floatArrayOf(top, top, round, round, round, round, bottom, bottom)
            setColor(
                when {
                    visibilityType == EntryResponseVisibilityType.GLOBAL_COMMAND -> Color.TRANSPARENT
                    else -> backgroundColor?.let { runCatching { Color.parseColor(it) }.getOrNull() }
                        ?: context.getColorCompat(R.color.svk_response_bubble_color)
                }
            )
        }
    }
}
