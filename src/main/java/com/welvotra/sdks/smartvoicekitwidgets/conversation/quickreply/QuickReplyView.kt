/*
 * Shows a single quick-reply suggestion as a styled text bubble. Each constructor inflates the
 * layout and finds the message text view. Callers set the title with bind and separately call
 * applyStyle to color it and set its padding according to the active skin. The width limit is
 * applied only when setMaxMessageWidth is called.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.quickreply

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.data.model.QuickReply
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveDrawable
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes

class QuickReplyView : RelativeLayout {
    /**
     * Public so callers can reach the text view directly, for example to attach click handling.
     */
    val tvMessage: TextView

    /**
     * View constructors
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, LayoutRes.view_quick_reply, this)
        tvMessage = findViewById(ViewIds.tv_message)
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, LayoutRes.view_quick_reply, this)
        tvMessage = findViewById(ViewIds.tv_message)
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, LayoutRes.view_quick_reply, this)
        tvMessage = findViewById(ViewIds.tv_message)
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // No attributes to apply for this widget
    }

    /**
     * Only sets the text; colors and padding are left to applyStyle.
     */
    fun bind(item: QuickReply) {
        tvMessage.text = item.title
    }

    /**
     * Colors and the drawable are resolved from the view's context each time this is called, so
     * calling it again picks up the current theme values.
     */
    fun applyStyle() {
        tvMessage.setTextColor(tvMessage.context.resolveColor(root = ColorIds.svk_request_bubble_text_color))
        tvMessage.background = tvMessage.context.resolveDrawable(root = ColorIds.svk_request_bubble_background)
        // Set after the background drawable so that the tint applies to the newly assigned
        // drawable.
        tvMessage.backgroundTintList =
            ColorStateList.valueOf(tvMessage.context.resolveColor(root = ColorIds.svk_request_bubble_background_color))
        // Only the MAGENTA and MAGENTATV skins change padding; ORANGE and all other skins keep the
        // padding from the layout.
        when (SdkConfig.getSkin()) {
            Skin.MAGENTA,
            Skin.MAGENTATV -> {
                // Arguments are left, top, right and bottom, so the extra 20 dp lands on the
                // physical right side even in right-to-left layouts.
                tvMessage.setPadding(12.dpToPx(), 12.dpToPx(), 20.dpToPx(), 12.dpToPx())
            }

            Skin.ORANGE -> {
                ExhaustiveWhenHandler.doNothing()
            }

            else -> {
            }
        }
    }

    /**
     * The value is in pixels and caps the bubble text's width, so longer titles wrap instead of
     * widening the view.
     */
    fun setMaxMessageWidth(maxWidth: Int) {
        tvMessage.maxWidth = maxWidth
    }
}
