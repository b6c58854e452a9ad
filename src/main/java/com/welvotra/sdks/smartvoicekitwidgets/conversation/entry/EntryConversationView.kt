/*
 * Renders one ConversationEntry as a stacked row with a top timestamp, the request, the response,
 * cards and quick replies, plus a bot icon and dimming overlays for selection mode. Each of the
 * three constructors inflates the same layout and caches the child views. bind then stores the
 * entry and selection flags in fields and calls the update methods in a fixed order. Each update
 * method reads those fields to show, hide or rebind one part. Nothing is drawn from the entry
 * until bind has run, because the data field is lateinit.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.entry

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.formatTime
import com.welvotra.sdks.smartvoicekitcommons.extensions.hasCard
import com.welvotra.sdks.smartvoicekitcommons.extensions.isCollapsibleEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveDrawable
import com.welvotra.sdks.smartvoicekitwidgets.R
import com.welvotra.sdks.smartvoicekitwidgets.conversation.card.CardsListView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.quickreply.QuickRepliesListView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.request.RequestView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.response.ResponseView
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageLoader
import com.welvotra.sdks.smartvoicekitwidgets.imaging.horizontalPadding
import com.welvotra.sdks.smartvoicekitwidgets.imaging.transform.ImageOptions
import java.util.Date

class EntryConversationView : FrameLayout {
    /**
     * Set only by bind, so any update method run before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: ConversationEntry
    private var isSelectionMode: Boolean = false
    /**
     * True when the entry has its request, response or card selected; it is recomputed on every
     * bind.
     */
    private var hasSelection: Boolean = false
    /**
     * Start margin read once from the inflated layout, or 0 when the layout params carry no
     * margins. It is kept so updateBotIcon adds padding to the original value and not to an
     * already padded one.
     */
    private var botIconMarginStart: Int = 0

    var clickCallback: ((ConversationEntry) -> Unit)? = null

    /**
     * View Fields
     */
    private lateinit var topTimestampView: TextView
    lateinit var requestView: RequestView
        private set
    lateinit var responseView: ResponseView
        private set
    lateinit var cardsView: CardsListView
        private set
    lateinit var quickRepliesView: QuickRepliesListView
        private set

    /**
     * Overlay over the whole entry, shown while selection mode is on and nothing in this entry is
     * selected.
     */
    lateinit var selectionModeOverlay: View
        private set
    /**
     * Per-part overlays: in selection mode with a selection, the overlay over the selected part is
     * hidden and the others are shown.
     */
    private lateinit var requestOverlay: FrameLayout
    private lateinit var responseOverlay: FrameLayout
    private lateinit var cardsOverlay: FrameLayout

    private lateinit var topTimestampContainer: FrameLayout

    private lateinit var botIconView: ImageView

    /**
     * Shows the bot icon only when SdkConfig.AppSettings.skin equals the checked Skin value, the
     * response has at least one message and the response list reports visible content for this
     * entry. Otherwise it hides the icon and returns early.
     */
    private fun updateBotIcon() {
        val showIcon = SdkConfig.AppSettings.skin == Skin.ORANGE &&
            !data.response?.messages.isNullOrEmpty() &&
            responseView.responsesListView.hasVisibleContent(data)

        botIconView.isVisible = showIcon

        if (!botIconView.isVisible) return

        (botIconView.layoutParams as RelativeLayout.LayoutParams).let {
            // Computed from the cached base on every call, so rebinding does not stack padding.
            // For example, a base of 8 px with a horizontal padding of 16 px gives 24 px on every
            // bind.
            it.marginStart = botIconMarginStart + context.horizontalPadding()
            botIconView.layoutParams = it
        }

        val iconUrl = data.iconUrl
        // With no icon URL a bundled drawable is picked. The global-command check comes first, so
        // such an entry gets that drawable even when it is also collapsible.
        if (iconUrl.isNullOrEmpty()) {
            val drawable = when {
                data.visibilityType == EntryResponseVisibilityType.GLOBAL_COMMAND -> context.getDrawable(R.drawable.ic_djingo_error)
                data.isCollapsibleEntry -> context.resolveDrawable(null, R.attr.svk_bot_icon_error_expanded)
                else -> context.getDrawable(R.drawable.ic_djingo)
            }

            botIconView.setImageDrawable(drawable)
        } else {
            data.iconUrl?.let {
                // A non-empty URL is handed to ImageLoader with circle cropping instead of using a
                // bundled drawable.
                ImageLoader.load(imageView = botIconView, imageUrl = it, ImageOptions(), circleCrop = true)
            }
        }
    }

    /**
     * Hides the card list when the entry has no card, so cards from a previously bound entry are
     * not left showing. Otherwise it rebinds the list with the current selection mode.
     */
    private fun updateCards() {
        cardsView.isVisible = data.hasCard

        if (data.hasCard) {
            cardsView.bind(data, isSelectionMode, false)
        }
    }

    /**
     * Replaces only the left and right padding with the context's horizontal padding and keeps top
     * and bottom. Because absolute values are set, calling it on every bind does not accumulate.
     */
    private fun applyHorizontalPadding(view: View) {
        view.setPadding(
            context.horizontalPadding(),
            view.paddingTop,
            context.horizontalPadding(),
            view.paddingBottom
        )
    }

    /**
     * Picks one of three overlay states: selection mode with a selected part, selection mode with
     * nothing selected, or normal mode where every overlay and the timestamp tint are cleared. The
     * entry background is set transparent in all three.
     */
    private fun updateOverlays() {
        when {
            isSelectionMode && hasSelection -> {
                selectionModeOverlay.isGone = true

                when {
                    // Request selected: its overlay is hidden while the response is covered, and
                    // the cards are covered only if they exist. The timestamp area is tinted with
                    // the selected-entry overlay color.
                    data.isRequestSelected -> {
                        requestOverlay.isGone = true
                        responseOverlay.isVisible = true
                        cardsOverlay.isVisible = data.hasCard

                        topTimestampContainer.foreground = ColorDrawable(
                            context.resolveColor(null, R.attr.svk_selected_entry_overlay)
                        )

                        setBackgroundColor(context.resolveColor(colorRes = R.color.transparent))
                    }

                    // Response selected mirrors the request case. For example, on an entry with no
                    // card only the request overlay ends up visible.
                    data.isResponseSelected -> {
                        requestOverlay.isVisible = true
                        responseOverlay.isGone = true
                        cardsOverlay.isVisible = data.hasCard

                        topTimestampContainer.foreground = ColorDrawable(
                            context.resolveColor(null, R.attr.svk_selected_entry_overlay)
                        )

                        setBackgroundColor(context.resolveColor(colorRes = R.color.transparent))
                    }

                    // Card selected: both text parts are covered and only the cards stay
                    // uncovered.
                    data.isCardSelected -> {
                        requestOverlay.isVisible = true
                        responseOverlay.isVisible = true
                        cardsOverlay.isGone = true

                        topTimestampContainer.foreground = ColorDrawable(
                            context.resolveColor(null, R.attr.svk_selected_entry_overlay)
                        )

                        setBackgroundColor(context.resolveColor(colorRes = R.color.transparent))
                    }
                }
            }

            // Selection mode with nothing chosen in this entry: the per-part overlays and the tint
            // are cleared, and a single overlay covers the whole entry.
            isSelectionMode -> {
                requestOverlay.isGone = true
                responseOverlay.isGone = true
                cardsOverlay.isGone = true

                topTimestampContainer.foreground = null

                selectionModeOverlay.isVisible = true

                setBackgroundColor(context.resolveColor(colorRes = R.color.transparent))
            }

            else -> {
                selectionModeOverlay.isGone = true

                requestOverlay.isGone = true
                responseOverlay.isGone = true
                cardsOverlay.isGone = true

                topTimestampContainer.foreground = null

                setBackgroundColor(context.resolveColor(colorRes = R.color.transparent))
            }
        }
    }

    /**
     * Quick replies are shown and rebound only when the response carries them and they have not
     * been clicked yet. A missing response, missing replies or an earlier click each hide the
     * list.
     */
    private fun updateQuickReplies() {
        data.response?.quickReplies?.let { quickReplies ->
            when {
                !quickReplies.wasClicked -> {
                    quickRepliesView.isVisible = true
                    quickRepliesView.bind(data)
                }
                else -> quickRepliesView.isGone = true
            }
        } ?: run {
            quickRepliesView.isGone = true
        }
    }

    private fun updateRequest() {
        when {
            // A null request, null text, or text that is empty or only whitespace hides the
            // request view.
            data.request?.text.isNullOrBlank() -> requestView.isGone = true

            else -> {
                requestView.isVisible = true

                requestView.bind(data, isSelectionMode)
            }
        }
    }

    /**
     * Unlike the other parts, the response view is rebound on every visible bind with no
     * visibility check here. Its selected flag is the selection mode, not whether the response
     * itself is selected.
     */
    private fun updateResponse() {
        responseView.bind(data, false, selected = isSelectionMode)
    }

    /**
     * The timestamp appears only when the entry is the first of its day, the first external bot
     * entry, or comes some minutes after the previous entry. When none of these holds, it is
     * hidden and its text and color are left untouched.
     */
    private fun updateTopTimestamp() {
        when {
            !data.isFirstMessageOfTheDay &&
                    !data.isFirstExternalBotEntry &&
                    !data.isXMinutesAfterPreviousEntry -> {
                topTimestampView.isGone = true
                return
            }

            else -> topTimestampView.isVisible = true
        }

        // java.util.Date reads the timestamp as milliseconds since the epoch.
        topTimestampView.text =
            formatTime(date = Date(data.timestamp), context = topTimestampView.context)

        // Collapsible entries take a fixed color resource, and all others use the theme's date
        // separator color attribute.
        val textColor = when {
            data.isCollapsibleEntry -> topTimestampView.context.resolveColor(colorRes = R.color.orange_request_error_bubble_expanded_color)
            else -> topTimestampView.context.resolveColor(null, R.attr.svk_date_separator_text_color)
        }
        topTimestampView.setTextColor(textColor)
    }

    /**
     * Entry point for each display of an entry. The fields are assigned first because every update
     * method reads them.
     */
    fun bind(data: ConversationEntry, isSelectionMode: Boolean) {
        this.data = data
        this.isSelectionMode = isSelectionMode
        hasSelection = data.isRequestSelected || data.isResponseSelected || data.isCardSelected

        when {
            // A GONE entry collapses the whole view and skips every update, so its children keep
            // whatever the previous bind left.
            data.visibilityType == EntryResponseVisibilityType.GONE -> isGone = true

            else -> {
                isVisible = true

                // Overlays are set before the parts are rebound. updateBotIcon runs after the
                // response view has been rebound with this entry.
                updateOverlays()

                updateTopTimestamp()

                updateRequest()
                updateResponse()
                updateCards()
                updateQuickReplies()
                updateBotIcon()

                // Padding is reapplied to the four content views after they are bound.
                applyHorizontalPadding(requestView)
                applyHorizontalPadding(responseView)
                applyHorizontalPadding(cardsView)
                applyHorizontalPadding(quickRepliesView)
            }
        }
    }

    /**
     * Creation
     */
    constructor(context: Context) : super(context) {
        // Inflating with this as root attaches the layout as children of this FrameLayout, which
        // the findViewById calls below need. The other two constructors repeat the same steps.
        View.inflate(this.context, R.layout.view_conversation_entry, this)

        topTimestampView = findViewById(R.id.conversation_entry_tv_top_timestamp)
        requestView = findViewById(R.id.conversation_entry_message_request_view)
        responseView = findViewById(R.id.conversation_entry_message_response_view)
        cardsView = findViewById(R.id.conversation_entry_message_cards_view)
        quickRepliesView = findViewById(R.id.conversation_entry_message_quick_replies_view)

        selectionModeOverlay = findViewById(R.id.conversation_entry_message_overlay)
        requestOverlay = findViewById(R.id.conversation_entry_message_request_overlay)
        responseOverlay = findViewById(R.id.conversation_entry_message_response_overlay)
        cardsOverlay = findViewById(R.id.conversation_entry_message_cards_overlay)

        topTimestampContainer = findViewById(R.id.conversation_entry_top_timestamp_container)

        botIconView = findViewById(R.id.conversation_entry_iv_bot)

        // Captures the layout's original start margin before any bind changes it.
        botIconMarginStart = botIconView.layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) it.marginStart else 0
        }

        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(this.context, R.layout.view_conversation_entry, this)

        topTimestampView = findViewById(R.id.conversation_entry_tv_top_timestamp)
        requestView = findViewById(R.id.conversation_entry_message_request_view)
        responseView = findViewById(R.id.conversation_entry_message_response_view)
        cardsView = findViewById(R.id.conversation_entry_message_cards_view)
        quickRepliesView = findViewById(R.id.conversation_entry_message_quick_replies_view)

        selectionModeOverlay = findViewById(R.id.conversation_entry_message_overlay)
        requestOverlay = findViewById(R.id.conversation_entry_message_request_overlay)
        responseOverlay = findViewById(R.id.conversation_entry_message_response_overlay)
        cardsOverlay = findViewById(R.id.conversation_entry_message_cards_overlay)

        topTimestampContainer = findViewById(R.id.conversation_entry_top_timestamp_container)

        botIconView = findViewById(R.id.conversation_entry_iv_bot)

        botIconMarginStart = botIconView.layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) it.marginStart else 0
        }

        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(this.context, R.layout.view_conversation_entry, this)

        topTimestampView = findViewById(R.id.conversation_entry_tv_top_timestamp)
        requestView = findViewById(R.id.conversation_entry_message_request_view)
        responseView = findViewById(R.id.conversation_entry_message_response_view)
        cardsView = findViewById(R.id.conversation_entry_message_cards_view)
        quickRepliesView = findViewById(R.id.conversation_entry_message_quick_replies_view)

        selectionModeOverlay = findViewById(R.id.conversation_entry_message_overlay)
        requestOverlay = findViewById(R.id.conversation_entry_message_request_overlay)
        responseOverlay = findViewById(R.id.conversation_entry_message_response_overlay)
        cardsOverlay = findViewById(R.id.conversation_entry_message_cards_overlay)

        topTimestampContainer = findViewById(R.id.conversation_entry_top_timestamp_container)

        botIconView = findViewById(R.id.conversation_entry_iv_bot)

        botIconMarginStart = botIconView.layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) it.marginStart else 0
        }

        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
    }
}
