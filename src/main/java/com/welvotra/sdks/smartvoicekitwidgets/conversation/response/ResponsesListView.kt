/*
 * Builds the vertical stack of bubbles for one entry's response. renderEntry discards the previous
 * rows and creates a loading or text row for each message, binding each with the entry and its
 * index. It wires click and long-click on each row to the entry, appends a trailing loading row
 * for pending deliveries when not compact, and then sets margins. responseViews mirrors the added
 * rows in order, so other views can reach them.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.response

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowType
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.DeliveryStatus
import com.welvotra.sdks.smartvoicekitcommons.extensions.setMargins
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.dimension
import kotlin.math.roundToInt

class ResponsesListView : LinearLayout {
    /**
     * Holds the entry from the last renderEntry call.
     */
    lateinit var data: ConversationEntry

    var clickCallback: ((ConversationEntry) -> Unit)? = null
    var longClickCallback: ((ConversationEntry) -> Unit)? = null

    // Delivery states in which a loading row is appended to the responses
    private val pendingStatuses =
        listOf(DeliveryStatus.SENDING, DeliveryStatus.RECEIVING, DeliveryStatus.NEW)

    private fun addLoadingRow(data: ConversationEntry) {
        when (data.deliveryStatus) {
            in pendingStatuses -> ResponseRowLoadingView(context).also {
                addView(it)
                responseViews.add(it)
            }
            else -> {}
        }
    }

    val responseViews: ArrayList<View> = arrayListOf()

    fun renderEntry(data: ConversationEntry, compact: Boolean) {
        this.data = data

        removeAllViews()
        responseViews.clear()

        data.response?.messages?.forEachIndexed {index, it ->
            val view: ViewGroup = when (it.type) {
                ConversationResponseRowType.LOADING ->
                    ResponseRowLoadingView(context).also { view -> view.bind(data, index) }
                else -> ResponseRowTextView(context).also { view -> view.bind(data, index) }
            }

            // The listener reads clickCallback at click time, so a callback assigned after
            // rendering still takes effect; it passes the entry given to this render.
            view.setOnClickListener { clickCallback?.invoke(data) }

            view.setOnLongClickListener {
                longClickCallback?.invoke(data)
                // Returning true consumes the long click even when no callback is set.
                true
            }

            this.addView(view)

            responseViews.add(view)
        }
        if (!compact) {
            addLoadingRow(data)
        }

        responseViews.forEach { view ->
            when{
                // Non-compact rows get both the start and top margin dimensions; compact rows get
                // only the top margin.
                !compact ->
                {
                    val marginTop = context.dimension(ColorIds.svk_response_bubble_margin_top).roundToInt()
                    val marginStart = context.dimension(ColorIds.svk_response_bubble_margin_start).roundToInt()

                    view.setMargins(marginStart,marginTop)
                }
                compact ->
                {
                    val marginTop = context.dimension(ColorIds.svk_response_bubble_margin_top).roundToInt()

                    view.setMargins(top = marginTop)
                }
            }
        }

    }

    fun hasVisibleContent(data: ConversationEntry): Boolean{
        // An entry counts as visible if it has at least one message or its delivery is pending.
        // With a null response the safe call yields null, null == false is false, and only the
        // status decides.
        return data.response?.messages?.isNullOrEmpty() == false
                || pendingStatuses.contains(data.deliveryStatus)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        orientation = VERTICAL
    }
}
