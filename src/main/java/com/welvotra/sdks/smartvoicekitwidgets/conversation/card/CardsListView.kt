/*
 * Builds a horizontal row of smartcard views for one conversation entry and tracks whether the row
 * shows as selected. bind resets the row, then creates one card per response message through
 * createCardView, which picks the card class from the smartcard version, the configured skin and
 * the card's kind and layout. Each card is wired to the shared click, long-click and media
 * callbacks and given margins that depend on whether the delete page is shown. Each card is also
 * kept in smartcardViews so setCardWidth can resize it later.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.Smartcard
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardLayout
import com.welvotra.sdks.smartvoicekitcommons.extensions.isGenericCard
import com.welvotra.sdks.smartvoicekitcommons.extensions.isImageCard
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.dimension
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class CardsListView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, styleAttrs: Int = 0) :
    LinearLayout(context, attributeSet, styleAttrs) {

    init {
        orientation = HORIZONTAL
    }

    /**
     * Set at the start of bind, before updateSelection reads it through updateSelectedBackground.
     */
    private lateinit var data: ConversationEntry

    var clickCallback: ((ConversationEntry?) -> Unit)? = null
    var longClickCallback: ((ConversationEntry?) -> Unit)? = null
    var playPauseCallback: ((ConversationEntry?) -> Unit)? = null
    var mediaCallback: (() -> Unit)? = null
    var seekBarCallback: ((Int?) -> Unit)? = null
    /**
     * Refilled on each bind from the response's single smartcard followed by its card list, after
     * being emptied so cards from an earlier entry don't remain.
     */
    var smartcards: ArrayList<Smartcard> = arrayListOf()
    /**
     * Card views created by the last bind, one per response message, in the order they were added
     * to the row.
     */
    var smartcardViews: ArrayList<View> = arrayListOf()

    private fun createCardView(data: ConversationEntry, skin: Skin): View {
        val version = data.response?.smartcard?.version ?: "0"
        // A missing layout defaults to GENERIC, which in the ORANGE generic branch falls through
        // to CardGenericOrange.
        val layout = data.response?.smartcard?.data?.layout ?: SmartcardLayout.GENERIC
        // Any version other than "3" goes through the skin branch, including a missing one, which
        // defaults to "0". For example, version "2" with the ORANGE skin, a generic card and
        // layout MEDIA_PLAYER gives CardMedia, while version "3" gives CardGenericV3 under every
        // skin.
        return if (version != "3") {
            when (skin) {
                Skin.MAGENTA, Skin.MAGENTATV -> {
                    CardGenericV3(context)
                }
                Skin.ORANGE -> {
                    when {
                        data.isGenericCard() -> {
                            when (layout) {
                                SmartcardLayout.PARTNER -> CardPartner(context)
                                SmartcardLayout.MEDIA_PLAYER -> CardMedia(context)
                                else -> CardGenericOrange(context)
                            }
                        }
                        data.isImageCard() -> {
                            CardImage(context)
                        }
                        else -> {
                            CardGenericOrange(context)
                        }
                    }
                }
            }
        } else {
            // Smartcard version 3
            CardGenericV3(context)
        }
    }

    /**
     * Update selected background for card.
     */
    private fun updateSelectedBackground() {
        // Reached only when bind was given isSelected true; the overlay also needs the entry's own
        // isCardSelected, otherwise the row stays transparent.
        if (data.isCardSelected) setBackgroundColor(
            context.resolveColor(null, ColorIds.svk_selected_entry_overlay)
        ) else setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Clear card background
     */
    private fun clearBackground() {
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Update selection status for card.
     *
     */
    private fun updateSelection(isSelected: Boolean) {
        if (isSelected) {
            updateSelectedBackground()
        } else {
            clearBackground()
        }
    }

    /**
     * Bind data to item.
     *
     * @param [data] The [ConversationEntry] data.
     */
    fun bind(data: ConversationEntry, isSelected: Boolean, isOnDeletePage: Boolean) {
        this.data = data
        // Clearing the views and both lists first lets the same row be rebound to another entry
        // without keeping cards from the earlier one.
        removeAllViews()
        smartcardViews.clear()
        smartcards.clear()
        data.response?.smartcard?.let { smartcards.add(it) }
        data.response?.cardList?.let { smartcards.addAll(it) }
        // One card is created per message, each built from the whole entry rather than from that
        // message, so an entry with three messages gives three cards from the same data; no
        // messages leaves the row empty.
        data.response?.messages?.forEachIndexed { _, message ->
            val cardItem = createCardView(data, SdkConfig.AppSettings.skin)
            // Binding depends on the view's type: only ConversationCard gets the entry and only
            // MediaPlayerCard gets the media callback. Other views are added unbound.
            if (cardItem is ConversationCard) {
                cardItem.bind(data)
            }
            if (cardItem is MediaPlayerCard) {
                cardItem.setMediaButtonCallback { mediaCallback?.invoke() }
            }
            cardItem.rootView.setOnClickListener {
                clickCallback?.invoke(data)
            }
            cardItem.rootView.setOnLongClickListener {
                longClickCallback?.invoke(data)
                // Returning true marks the long press as handled, so no regular click follows it.
                true
            }
            // Added first so the view carries layout params from this layout before they are cast
            // and changed below.
            addView(cardItem.rootView)
            (cardItem.layoutParams as LayoutParams).apply {
                // On the delete page only the top margin is set, so cards get no start margin;
                // assigning the params back makes the changed margins take effect.
                if (!isOnDeletePage) {
                    marginStart = context.dimension(ColorIds.svk_smartcard_horizontal_margin).roundToInt()
                    topMargin = context.dimension(ColorIds.svk_response_bubble_margin_top).roundToInt()
                    cardItem.layoutParams = this
                } else {
                    topMargin = context.dimension(ColorIds.svk_response_bubble_margin_top).roundToInt()
                    cardItem.layoutParams = this
                }
            }
            smartcardViews.add(cardItem)
        }
        updateSelection(isSelected)
    }

    /**
     * Changes the width of the cards from the last bind in place; calling it before bind, or on a
     * row with no messages, changes nothing.
     */
    fun setCardWidth(width: Int) {
        smartcardViews.forEach {
            it.layoutParams.width = width
        }
    }
}
