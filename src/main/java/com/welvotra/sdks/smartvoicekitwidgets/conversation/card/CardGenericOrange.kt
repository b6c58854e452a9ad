/*
 * A LinearLayout card that inflates one fixed layout, caches its child views in whichever
 * constructor runs, and fills them from a conversation entry's smartcard data in bind. Inside
 * bind, the individual texts, the icon and the layout-specific views are set first. Header, footer
 * and divider visibility are then read back from those children, so the order of steps matters.
 * Tapping the action text starts the entry's service link action.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardLayout
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextOrHide
import com.welvotra.sdks.smartvoicekitcommons.extensions.startServiceLinkAction
import com.welvotra.sdks.smartvoicekitcommons.extensions.trimText
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageSource
import com.welvotra.sdks.smartvoicekitwidgets.imaging.loadImage

class CardGenericOrange : LinearLayout, ConversationCard {

    private val titleView: TextView
    private val subtitleView: TextView
    private val textView: TextView
    private val subTextView: TextView
    private val fullTextView: TextView
    private val listView: TextView
    private val listExtraView: TextView
    private val actionTextView: TextView
    private val iconView: ImageView
    private val headerView: ViewGroup
    private val footerView: ViewGroup
    private val dividerTopView: View
    private val dividerBottomView: View
    /**
     * Read lazily on first access, which happens in bind before the bias is written, so it holds
     * the inflated value. Later binds use it to undo a 1.0f set by an earlier entry.
     */
    private val defaultSubtitleBias by lazy {
        (subtitleView.layoutParams as ConstraintLayout.LayoutParams).verticalBias
    }

    /**
     * Inflating with this as the root attaches the layout's views as children, so the findViewById
     * calls that follow search this card's own subtree.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), LayoutRes.view_card_generic_orange, this)
        titleView = findViewById(ViewIds.tv_title)
        subtitleView = findViewById(ViewIds.tv_subtitle)
        textView = findViewById(ViewIds.tv_text)
        subTextView = findViewById(ViewIds.tv_subtext)
        fullTextView = findViewById(ViewIds.tv_fulltext)
        listView = findViewById(ViewIds.tv_list)
        listExtraView = findViewById(ViewIds.tv_list_extra)
        actionTextView = findViewById(ViewIds.tv_action_text)
        iconView = findViewById(ViewIds.iv_icon)
        headerView = findViewById(ViewIds.header)
        val bodyView: ViewGroup = findViewById(ViewIds.body)
        val bodySecondaryView: ViewGroup = findViewById(ViewIds.body_secondary)
        footerView = findViewById(ViewIds.footer)
        dividerTopView = findViewById(ViewIds.divider_top)
        dividerBottomView = findViewById(ViewIds.divider_bottom)

        // Marking these TextViews selected lets a marquee ellipsize, if the layout sets one,
        // scroll without the view having focus.
        titleView.isSelected = true
        textView.isSelected = true
    }

    /**
     * Used for XML inflation; it runs the same inflate and lookup steps as the code-only
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(getContext(), LayoutRes.view_card_generic_orange, this)
        titleView = findViewById(ViewIds.tv_title)
        subtitleView = findViewById(ViewIds.tv_subtitle)
        textView = findViewById(ViewIds.tv_text)
        subTextView = findViewById(ViewIds.tv_subtext)
        fullTextView = findViewById(ViewIds.tv_fulltext)
        listView = findViewById(ViewIds.tv_list)
        listExtraView = findViewById(ViewIds.tv_list_extra)
        actionTextView = findViewById(ViewIds.tv_action_text)
        iconView = findViewById(ViewIds.iv_icon)
        headerView = findViewById(ViewIds.header)
        val bodyView: ViewGroup = findViewById(ViewIds.body)
        val bodySecondaryView: ViewGroup = findViewById(ViewIds.body_secondary)
        footerView = findViewById(ViewIds.footer)
        dividerTopView = findViewById(ViewIds.divider_top)
        dividerBottomView = findViewById(ViewIds.divider_bottom)

        titleView.isSelected = true
        textView.isSelected = true
    }

    /**
     * Same setup as the other constructors, but applies the given default style attribute and
     * accepts null attrs.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), LayoutRes.view_card_generic_orange, this)
        titleView = findViewById(ViewIds.tv_title)
        subtitleView = findViewById(ViewIds.tv_subtitle)
        textView = findViewById(ViewIds.tv_text)
        subTextView = findViewById(ViewIds.tv_subtext)
        fullTextView = findViewById(ViewIds.tv_fulltext)
        listView = findViewById(ViewIds.tv_list)
        listExtraView = findViewById(ViewIds.tv_list_extra)
        actionTextView = findViewById(ViewIds.tv_action_text)
        iconView = findViewById(ViewIds.iv_icon)
        headerView = findViewById(ViewIds.header)
        val bodyView: ViewGroup = findViewById(ViewIds.body)
        val bodySecondaryView: ViewGroup = findViewById(ViewIds.body_secondary)
        footerView = findViewById(ViewIds.footer)
        dividerTopView = findViewById(ViewIds.divider_top)
        dividerBottomView = findViewById(ViewIds.divider_bottom)

        titleView.isSelected = true
        textView.isSelected = true
    }

    /**
     * If the response, smartcard or data is null, nothing here runs and the views keep whatever an
     * earlier bind put in them.
     */
    override fun bind(entry: ConversationEntry) {
        entry.response?.smartcard?.data?.let { data ->
            titleView.setTextOrHide(data.titleText)
            subtitleView.setTextOrHide(data.subTitle)
            textView.setTextOrHide(data.text)
            actionTextView.setTextOrHide(data.actionText)

            // Hidden for a null, empty or whitespace-only URL, but the load below still runs for a
            // blank non-null URL.
            iconView.isGone = data.iconUrl.isNullOrBlank()

            data.iconUrl?.let {
                // SVG sources are passed as the raw string, and any other source is first resolved
                // against the context.
                if (ImageSource.isSvg(it)) {
                    iconView.loadImage(it)
                } else {
                    iconView.loadImage(ImageSource.resolve(context, it))
                }
            }

            // The list and its extra line are shown only for GENERIC_LIST and are hidden together
            // for every other layout.
            listView.isGone = data.layout != SmartcardLayout.GENERIC_LIST
            listExtraView.isGone = listView.isGone
            when (data.layout) {
                SmartcardLayout.GENERIC_LIST -> {
                    subTextView.isGone = true
                    // Lines are capped at 25 so a long item list cannot grow the card without
                    // bound.
                    listView.maxLines = 25
                    listView.setTextOrHide(data.items.joinItems())
                    listExtraView.setTextOrHide(formatItems(data.items, context = context))
                }
                // The subtitle is hidden here, so the header check below depends only on the title
                // in this layout.
                SmartcardLayout.GENERIC_FULL_TEXT -> {
                    subtitleView.isGone = true
                    subTextView.isGone = true
                    fullTextView.maxLines = 25
                    // The full text is parsed as HTML and then passed through trimText before it
                    // is shown.
                    fullTextView.setTextOrHide(Html.fromHtml(data.fullText).trimText())
                }
                else -> subTextView.setTextOrHide(data.subText)
            }

            // Must come after the title's setTextOrHide; when the title is hidden it sets the
            // subtitle's constraint param N to 1.0f, otherwise it restores the inflated value.
            val subtitleDefaultBias = defaultSubtitleBias
            (subtitleView.layoutParams as ConstraintLayout.LayoutParams).verticalBias =
                if (titleView.isGone) 1.0f else subtitleDefaultBias

            // The header is hidden only when both the title and the subtitle are hidden. It must
            // run after the layout branch, which can hide the subtitle.
            headerView.isGone = titleView.isGone && subtitleView.isGone
            // The footer and the bottom divider follow the action text, so a card with no action
            // shows neither.
            footerView.isVisible = actionTextView.isVisible
            // The top divider follows the header computed just above, so this line must come after
            // it.
            dividerTopView.isVisible = headerView.isVisible
            dividerBottomView.isVisible = actionTextView.isVisible

            // The listener is replaced on every bind, so a reused card starts the action of the
            // entry it last showed.
            actionTextView.setOnClickListener {
                entry.startServiceLinkAction(context)
            }
        }
    }
}
