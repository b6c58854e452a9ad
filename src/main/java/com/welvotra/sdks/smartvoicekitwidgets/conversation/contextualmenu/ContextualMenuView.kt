package com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.UiContextualMenuItem
import com.welvotra.sdks.smartvoicekitwidgets.imaging.horizontalPadding

class ContextualMenuView : HorizontalScrollView {

    /**
     * A HorizontalScrollView takes a single direct child, so every item view goes into this row
     * instead.
     */
    private val container = LinearLayout(context)
    var clickCallback: ((UiContextualMenuItem, ConversationEntry) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors delegate here with null attrs and a defStyle of 0, so this setup
     * always runs.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        container.orientation = LinearLayout.HORIZONTAL
        // WRAP_CONTENT width lets the row grow wider than the screen, which is what makes it
        // scroll horizontally.
        container.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(container)
        setupPadding()
    }

    private fun setupPadding() {
        // The same padding on both sides keeps the first and last items evenly inset.
        val leftPadding = context.horizontalPadding()
        val rightPadding = context.horizontalPadding()
        setPadding(leftPadding, paddingTop, rightPadding, paddingBottom)
    }

    /**
     * Bind a list of contextual menu items, replacing any previously displayed items.
     *
     * @param contextualMenuItems list of menu entries
     * @param entry entry passed to each item's callback
     * @param source text passed to each item's callback
     * @param view view passed to each item's callback
     * @param onComplete posted to run after the items have been added
     */
    fun bind(
        contextualMenuItems: List<UiContextualMenuItem>,
        entry: ConversationEntry,
        source: String?,
        view: View?,
        onComplete: (() -> Unit)?,
    ) {
        container.removeAllViews()
        contextualMenuItems.forEach {
            val itemView = ContextualMenuItemView(context)
            itemView.bind(it, entry, source, view)
            container.addView(itemView)
        }
        // With a null onComplete the posted runnable does nothing.
        post(PostedCallback(onComplete))
    }

    interface ContextualMenuListener {

        fun onEntryRetried(entry: ConversationEntry)

        fun onEntryPinned(entry: ConversationEntry)

        /**
         * This has an empty default, so implementers may leave it out. Feedback defaults to null
         * in the next method.
         */
        fun onEntryShared(entry: ConversationEntry) {}

        fun onFeedbackButtonClick(entry: ConversationEntry, feedback: Int? = null)

        fun onSuggestionClick(text: String, anchor: View)
    }

    private class PostedCallback(private val onComplete: (() -> Unit)?) : Runnable {
        override fun run() {
            onComplete?.invoke()
        }
    }
}
