/*
 * Draws the header of a collapsible entry: a message bubble, an optional bot icon, an expand
 * button and a selection overlay, all inflated from one layout. bind wires clicks to
 * clickCallback, picks the collapsed or expanded style from the entry, and shows or hides the
 * overlay for the selected state. It also resets the bubble's horizontal padding, so what is shown
 * reflects only the last bound entry. Both styles read theme attributes through resolveColor and
 * resolveDrawable, and both check the configured skin.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.entry

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.CollapsibleHeaderEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveDrawable
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.horizontalPadding

internal class EntryCollapsibleHeaderView : FrameLayout {

    private val messageContainer: RelativeLayout
    private val messageView: TextView
    private val botIcon: ImageView
    val btnExpand: ImageButton
    var selectionOverlay: View
    /**
     * Read when a click happens, not when bind runs, so it can be set before or after binding.
     * While it is null, clicks do nothing.
     */
    var clickCallback: ((CollapsibleHeaderEntry) -> Unit)? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, LayoutRes.view_collapsible_header, this)
        messageContainer = findViewById(ViewIds.container_message)
        messageView = findViewById(ViewIds.tv_message)
        botIcon = findViewById(ViewIds.iv_bot)
        btnExpand = findViewById(ViewIds.btn_expand)
        selectionOverlay = findViewById(ViewIds.selection_overlay)
        setupAttrs(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, LayoutRes.view_collapsible_header, this)
        messageContainer = findViewById(ViewIds.container_message)
        messageView = findViewById(ViewIds.tv_message)
        botIcon = findViewById(ViewIds.iv_bot)
        btnExpand = findViewById(ViewIds.btn_expand)
        selectionOverlay = findViewById(ViewIds.selection_overlay)
        setupAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, LayoutRes.view_collapsible_header, this)
        messageContainer = findViewById(ViewIds.container_message)
        messageView = findViewById(ViewIds.tv_message)
        botIcon = findViewById(ViewIds.iv_bot)
        btnExpand = findViewById(ViewIds.btn_expand)
        selectionOverlay = findViewById(ViewIds.selection_overlay)
        setupAttrs(attrs)
    }

    private fun applyCollapsedStyle() {
        // Layout
        btnExpand.scaleY = 1f

        // Expand icon
        btnExpand.imageTintList = ColorStateList.valueOf(
            context.resolveColor(
                attr = ColorIds.svk_header_error_bubble_collapsed_color
            )
        )

        // Bot icon
        if (SdkConfig.appSettings.skin == Skin.ORANGE) {
            botIcon.visibility = View.VISIBLE
            botIcon.setImageDrawable(context.resolveDrawable(attr = ColorIds.svk_bot_icon_error_collapsed))
        } else {
            botIcon.visibility = View.GONE
        }

        // Text
        messageView.setTextColor(
            context.resolveColor(
                attr = ColorIds.svk_header_error_bubble_collapsed_color
            )
        )
    }

    private fun applyExpandedStyle() {
        // Layout
        btnExpand.scaleY = -1f

        // Expand icon
        btnExpand.imageTintList = ColorStateList.valueOf(
            context.resolveColor(
                attr = ColorIds.svk_header_error_expand_icon_bubble_expanded_color
            )
        )

        // Bot icon
        if (SdkConfig.appSettings.skin == Skin.ORANGE) {
            botIcon.visibility = View.VISIBLE
            botIcon.setImageDrawable(context.resolveDrawable(attr = ColorIds.svk_bot_icon_error_expanded))
        } else {
            botIcon.visibility = View.GONE
        }

        // Text
        messageView.setTextColor(
            context.resolveColor(
                attr = ColorIds.svk_header_error_bubble_expanded_color
            )
        )
    }

    private fun showOverlay() {
        selectionOverlay.visibility = View.VISIBLE
    }

    private fun hideOverlay() {
        selectionOverlay.visibility = View.GONE
    }

    /**
     * Replaces only the left and right padding with the context's horizontal padding and keeps the
     * current top and bottom, so binding repeatedly gives the same result.
     */
    private fun applyPadding(view: View) {
        val leftPadding = context.horizontalPadding()
        val rightPadding = context.horizontalPadding()
        view.setPadding(leftPadding, view.paddingTop, rightPadding, view.paddingBottom)
    }

    fun bind(data: CollapsibleHeaderEntry, selected: Boolean) {
        // Actions
        messageView.setOnClickListener {
            clickCallback?.invoke(data)
        }
        btnExpand.setOnClickListener {
            clickCallback?.invoke(data)
        }

        // Fallback
        this.setOnClickListener {
            clickCallback?.invoke(data)
        }

        // Style
        if (data.isCollapsed) {
            applyCollapsedStyle()
        } else {
            applyExpandedStyle()
        }
        if (selected) {
            showOverlay()
        } else {
            hideOverlay()
        }
        applyPadding(messageContainer)
    }

    /**
     * Caps only the message text view's width.
     */
    fun setMessageMaxWidth(width: Int) {
        messageView.maxWidth = width
    }

    private fun setupAttrs(attrs: AttributeSet?) {
        // No ops
    }
}
