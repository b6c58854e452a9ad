/*
 * Lays out one conversation entry's response: a list of response bubbles, a feedback flag icon and
 * a details line that holds the formatted timestamp. Each constructor inflates the same layout and
 * looks up these three views; bind must run before anything reads the entry, because the selection
 * background depends on it. bind sets the flag's visibility and tint, renders the bubbles through
 * ResponsesListView, applies the selection background, forwards the click callbacks and sets
 * padding. Compact mode drops the long-click forwarding and the horizontal padding, and outside
 * the ORANGE skin it also hides the flag.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.response

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.formatDate
import com.welvotra.sdks.smartvoicekitcommons.extensions.getColorCompat
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.horizontalPadding
import java.util.Date

class ResponseView : ConstraintLayout {
    private lateinit var data: ConversationEntry
    private var compact: Boolean = false

    var clickCallback: ((ConversationEntry) -> Unit)? = null
    var longClickCallback: ((ConversationEntry) -> Unit)? = null

    val responsesListView: ResponsesListView
    private val feedbackFlagView: ImageView
    val tvDetails: TextView

    /**
     * A selected row gets the overlay only if the entry itself is marked as selected. An
     * unselected row is made transparent and also loses its elevation, which the selected path
     * leaves unchanged.
     */
    private fun applySelection(selected: Boolean) = when {
        selected -> applySelectedBackground()
        else -> clearBackground()
    }

    private fun bindCallbacks() {
        // In compact mode only the click callback is forwarded, and the list view keeps whatever
        // long-click callback it already had. Assigning after renderEntry still works because the
        // row listeners read the list view's callbacks at click time.
        when {
            compact -> responsesListView.clickCallback = clickCallback
            else -> {
                responsesListView.clickCallback = clickCallback
                responsesListView.longClickCallback = longClickCallback
            }
        }
    }

    private fun applySelectedBackground() = when (data.isResponseSelected) {
            true -> setBackgroundColor(context.resolveColor(null, ColorIds.svk_selected_entry_overlay))
            else -> setBackgroundColor(Color.TRANSPARENT)
        }

    private fun clearBackground() {
        setBackgroundColor(Color.TRANSPARENT)
        elevation = 0F
    }

    private fun updateTimestamp() {
        tvDetails.text = (Date(data.timestamp).formatDate(context))
        // The timestamp text is always filled in, but the details view is hidden here, so it stays
        // invisible unless something else changes its visibility.
        tvDetails.visibility = GONE
    }

    private fun applyHorizontalPadding() {
        when {
            // Compact rows keep their current horizontal padding. Otherwise start and end padding
            // are set to horizontalPadding, while top and bottom padding stay as they were.
            !compact -> {
                setPadding(
                    horizontalPadding(context), paddingTop,
                    horizontalPadding(context), paddingBottom
                )
            }
        }
    }

    /**
     * Caps the width of the text bubbles and of the details line; loading rows are skipped. It
     * only reaches the rows currently in responseViews, and renderEntry replaces those, so rows
     * built by a later bind do not get this limit unless it is called again.
     */
    fun setMaxBubbleWidth(maxWidth: Int) {
        responsesListView.responseViews.forEach { it ->
            (it as? ResponseRowTextView)?.also { textView ->
                textView.tvMessage.maxWidth = maxWidth
                textView.tvGlobalCommand.maxWidth = maxWidth
            }
        }
        tvDetails.maxWidth = maxWidth
    }

    fun bind(data: ConversationEntry, compact: Boolean, selected: Boolean) {
        this.data = data
        this.compact = compact

        // The flag shows only for the two votes listed in feedbackFlags; any other vote hides it.
        feedbackFlagView.visibility = if (feedbackFlags.contains(data.vote)) {
            VISIBLE
        } else {
            GONE
        }

        when {
            (compact && SdkConfig.AppSettings.skin != Skin.ORANGE) -> {
                feedbackFlagView.visibility = GONE
            }
        }

        responsesListView.run {
            when {
                // Inside run, visibility refers to the list view rather than to this view, so an
                // entry with nothing to show hides only the bubble list.
                responsesListView.hasVisibleContent(data) -> {
                    visibility = VISIBLE
                    renderEntry(data, compact)
                }
                else -> visibility = GONE
            }
        }

        applySelection(selected)

        bindCallbacks()

        updateTimestamp()

        applyHorizontalPadding()

        when (data.visibilityType) {
            // Collapsed entries tint the flag with the same error colour their bubbles use; every
            // other visibility type uses the normal flag colour.
            EntryResponseVisibilityType.COLLAPSE -> {
                feedbackFlagView.imageTintList = ColorStateList.valueOf(
                    context.getColorCompat(ColorIds.svk_response_error_bubble_expanded_color)
                )
            }
            else -> {
                feedbackFlagView.imageTintList = ColorStateList.valueOf(
                    context.getColorCompat(ColorIds.svk_response_bubble_feedback_flag_color)
                )
            }
        }
    }

    private fun init(attrs: AttributeSet?) {}

    constructor(context: Context) : super(context) {
        inflate(context, LayoutRes.view_response, this)

        this.responsesListView = findViewById(ViewIds.response_messages_container)
        this.feedbackFlagView = findViewById(ViewIds.response_iv_feedback_flag)
        this.tvDetails = findViewById(ViewIds.response_tv_details)

        // Measuring with unspecified specs gives the details view's natural height, and the view
        // is then moved down by half of it; for example, a 40 px tall view is translated 20 px.
        this.tvDetails.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        val boxOverrideHeight = tvDetails.measuredHeight
        tvDetails.translationY = boxOverrideHeight / 2f

        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, LayoutRes.view_response, this)

        this.responsesListView = findViewById(ViewIds.response_messages_container)
        this.feedbackFlagView = findViewById(ViewIds.response_iv_feedback_flag)
        this.tvDetails = findViewById(ViewIds.response_tv_details)

        this.tvDetails.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        val boxOverrideHeight = tvDetails.measuredHeight
        tvDetails.translationY = boxOverrideHeight / 2f

        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, LayoutRes.view_response, this)

        this.responsesListView = findViewById(ViewIds.response_messages_container)
        this.feedbackFlagView = findViewById(ViewIds.response_iv_feedback_flag)
        this.tvDetails = findViewById(ViewIds.response_tv_details)

        this.tvDetails.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )

        val boxOverrideHeight = tvDetails.measuredHeight
        tvDetails.translationY = boxOverrideHeight / 2f

        init(attrs)
    }

    private companion object {
        private val feedbackFlags =
            listOf(Feedback.SPEECH_UNDERSTOOD_WRONG_SKILL_INVOKED, Feedback.SPEECH_VOCALISED_WRONGLY)
    }
}
