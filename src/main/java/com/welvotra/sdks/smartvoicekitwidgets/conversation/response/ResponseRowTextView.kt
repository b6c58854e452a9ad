/*
 * Renders one text message of a conversation response as a bubble. bind picks the row at the given
 * position from the entry's messages and builds its bubble background from the row position, the
 * entry's visibility type and its background colour. It then fills either the message view or the
 * global-command view, depending on the visibility type, and finally sets the background on the
 * message view.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.response

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRow
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowPosition
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowType
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.getColorCompat
import com.welvotra.sdks.smartvoicekitcommons.utils.handleUnexpected
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds

class ResponseRowTextView : RelativeLayout, ConversationRowBinder<ConversationEntry> {
    val tvMessage: TextView
    val tvGlobalCommand: TextView

    init {
        inflate(context, LayoutRes.view_text_response, this)

        gravity = Gravity.START or Gravity.CENTER_VERTICAL

        tvMessage = findViewById(ViewIds.text_response_tv_message)
        tvGlobalCommand = findViewById(ViewIds.text_response_tv_global_command)
    }

    override fun bind(data: ConversationEntry, position: Int) {
        // position must be a valid index whenever messages exist, since List.get throws
        // IndexOutOfBoundsException otherwise; only a null response or a null messages list falls
        // back to an empty single text row.
        val row = data.response?.messages?.get(position)
            ?: ConversationResponseRow(
                "",
                "",
                ConversationResponseRowType.TEXT,
                ConversationResponseRowPosition.SINGLE
            )

        val background =
            BubbleBackgrounds.create(
                context,
                row.position ?: ConversationResponseRowPosition.SINGLE,
                data.visibilityType,
                data.backgroundColor
            )

        when (data.visibilityType) {
            // Global commands replace the bubble text: the message view is hidden and the text
            // goes to the dedicated global-command view instead.
            EntryResponseVisibilityType.GLOBAL_COMMAND -> {
                tvMessage.visibility = View.GONE
                tvGlobalCommand.visibility = VISIBLE
                tvGlobalCommand.text = row.message
            }
            EntryResponseVisibilityType.COLLAPSE -> {
                tvMessage.text = row.message
                // Collapsed entries tint the message bubble with the error expanded colour.
                tvMessage.backgroundTintList =
                    ColorStateList.valueOf(
                        tvMessage.context.getColorCompat(
                            ColorIds.svk_response_error_bubble_expanded_color
                        )
                    )
            }
            EntryResponseVisibilityType.GONE -> handleUnexpected()
            EntryResponseVisibilityType.NORMAL -> {
                tvMessage.text = row.message
                when (SdkConfig.AppSettings.skin) {
                    Skin.ORANGE -> {
                        // Only the ORANGE skin applies the entry's own text colour, and only when
                        // one is given; Color.parseColor throws IllegalArgumentException for a
                        // colour string it does not recognise.
                        data.textColor?.also {
                            tvMessage.setTextColor(Color.parseColor(it))
                        }
                    }
                    else -> {
                        handleUnexpected()
                    }
                }
            }
        }
        // The background is assigned in every branch, including the one where the message view was
        // just hidden.
        tvMessage.background = background
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
