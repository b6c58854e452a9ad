/*
 * Renders a smartcard conversation response as a card: a rounded header image, a main body with
 * title and text, one of three secondary bodies (generic, list or fulltext), and a footer with an
 * action text. The init block inflates the card layout into this view, caches every child view,
 * and records the default vertical biases of the text and generic subtext views. bind reads the
 * smartcard data from the entry, fills each view through setTextOrHide, then sets visibility from
 * the inner sections outward: sections, then body secondary, body container, footer, dividers and
 * the header radius, because each step reads visibility set by the steps before it. The action
 * click listener is attached on every bind, even when the entry carries no smartcard data.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.SmartcardData
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.SmartcardPosition
import com.welvotra.sdks.smartvoicekitcommons.enums.SmartcardLayout
import com.welvotra.sdks.smartvoicekitcommons.extensions.dp
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextOrHide
import com.welvotra.sdks.smartvoicekitcommons.extensions.startServiceLinkAction
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.RoundedCornerImageView
import com.welvotra.sdks.smartvoicekitwidgets.RoundedCornerImageView.Radius
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageLoader
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageSource
import com.welvotra.sdks.smartvoicekitwidgets.imaging.loadImage

/**
 * All three constructors share the single init block, which runs after the LinearLayout superclass
 * constructor, so the inflated children exist before bind can be called.
 */
class CardImage : LinearLayout, ConversationCard {

    /**
     * Section containers are resolved once in init; bind only toggles their visibility, so a view
     * reused for another entry keeps any state that a later bind does not overwrite.
     */
    private val bodyContainer: ViewGroup
    private val bodyMain: ViewGroup
    private val bodySecondary: ViewGroup
    private val bodySecondaryGeneric: ViewGroup
    private val bodySecondaryList: ViewGroup
    private val bodySecondaryFulltext: ViewGroup
    private val footer: ViewGroup

    private val dividerTop: View
    private val dividerBottom: View

    /**
     * The radius is reset to the SINGLE value on each bind and may be replaced near the end of
     * bind when the body and footer are hidden.
     */
    private val headerImage: RoundedCornerImageView
    private val titleView: TextView
    private val textView: TextView
    private val subtitleView: TextView
    private val listView: TextView
    private val fulltextView: TextView
    private val subtextGenericView: TextView
    private val subtextListView: TextView
    private val subtextFulltextView: TextView
    private val extraView: TextView
    private val actionTextView: TextView

    /**
     * These hold the layout's own biases, so bind can restore them after forcing 1f on a card that
     * lacks a title or subtitle; without them a reused view would keep the bias of 1f.
     */
    private val textDefaultBias: Float
    private val subtextGenericDefaultBias: Float

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflating with this as the root attaches the layout's children here, so every
        // findViewById below depends on this call running first.
        inflate(context, LayoutRes.view_card_image, this)

        val header: ViewGroup = findViewById(ViewIds.header)

        // ---------------------------------------------------------------------------------------------
        //  Body
        // ---------------------------------------------------------------------------------------------

        bodyContainer = findViewById(ViewIds.body)

        // main
        bodyMain = findViewById(ViewIds.body_main)

        // secondary
        bodySecondary = findViewById(ViewIds.body_secondary)

        // secondary - generic
        bodySecondaryGeneric = findViewById(ViewIds.body_secondary_generic)

        // secondary - list
        bodySecondaryList = findViewById(ViewIds.body_secondary_list)

        // secondary - fulltext
        bodySecondaryFulltext = findViewById(ViewIds.body_secondary_fulltext)

        // ---------------------------------------------------------------------------------------------
        //  Footer
        // ---------------------------------------------------------------------------------------------

        footer = findViewById(ViewIds.footer)

        // ---------------------------------------------------------------------------------------------
        //  Dividers
        // ---------------------------------------------------------------------------------------------

        dividerTop = findViewById(ViewIds.divider_top)
        dividerBottom = findViewById(ViewIds.divider_bottom)

        // ---------------------------------------------------------------------------------------------
        //  Content holders
        // ---------------------------------------------------------------------------------------------

        // header
        headerImage = findViewById(ViewIds.iv_header)

        // body - main
        titleView = findViewById(ViewIds.tv_title)
        textView = findViewById(ViewIds.tv_text)
        // The cast requires the text view's parent to be a ConstraintLayout; any other parent
        // throws ClassCastException while the card is being constructed.
        textDefaultBias = (textView.layoutParams as ConstraintLayout.LayoutParams).verticalBias

        // body - secondary - generic
        subtitleView = findViewById(ViewIds.tv_subtitle)
        subtextGenericView = findViewById(ViewIds.tv_subtext_generic)
        // Same requirement as for the text view: the generic subtext must sit directly in a
        // ConstraintLayout.
        subtextGenericDefaultBias = (subtextGenericView.layoutParams as ConstraintLayout.LayoutParams).verticalBias

        // body - secondary - list
        listView = findViewById(ViewIds.tv_list)
        subtextListView = findViewById(ViewIds.tv_subtext_list)
        // The extra view is checked on its own, apart from its section, when bind decides whether
        // the whole body container is shown.
        extraView = findViewById(ViewIds.tv_extra)

        // body - secondary - fulltext
        fulltextView = findViewById(ViewIds.tv_fulltext)
        subtextFulltextView = findViewById(ViewIds.tv_subtext_fulltext)

        // footer
        actionTextView = findViewById(ViewIds.tv_action_text)
    }

    /**
     * Returns the corner radius of the image depending on its [position].
     */
    private fun cornerRadiusFor(position: SmartcardPosition): Radius = when (position) {
        // The when is an expression with no else branch, so it must cover every SmartcardPosition.
        // FIRST and MIDDLE give identical radii, and LAST differs from SINGLE only in its third
        // and fourth values.
        SmartcardPosition.SINGLE -> Radius(dp(2), dp(20), dp(0), dp(0))
        SmartcardPosition.FIRST -> Radius(dp(2), dp(2), dp(2), dp(2))
        SmartcardPosition.MIDDLE -> Radius(dp(2), dp(2), dp(2), dp(2))
        SmartcardPosition.LAST -> Radius(dp(2), dp(20), dp(2), dp(2))
    }

    // ---------------------------------------------------------------------------------------------

    override fun bind(entry: ConversationEntry) {
        // This runs before the data check, so it applies even to entries that carry no smartcard
        // data.
        titleView.isSelected = true

        // A null response, smartcard or data yields null here, and bind then skips every view
        // update, leaving the views as the last bind set them.
        val data: SmartcardData? = entry.response?.smartcard?.data

        if (data != null) {

            // ---------------------------------------------------------------------------------------------
            //  Header
            // ---------------------------------------------------------------------------------------------

            headerImage.apply {
                // Resetting the radius here undoes an override from an earlier bind of this reused
                // view.
                radius = cornerRadiusFor(SmartcardPosition.SINGLE)
                roundedCorners = 15
                // A non-blank, non-remote icon URL is resolved against the card's context and
                // loaded through loadImage. Null, blank and remote URLs all go to
                // ImageLoader.load; for example, a null iconUrl calls ImageLoader.load(this,
                // null).
                if (!data.iconUrl.isNullOrBlank() && !ImageSource.isRemote(data.iconUrl)) {
                    loadImage(ImageSource.resolve(this@CardImage.context, data.iconUrl))
                } else {
                    ImageLoader.load(this, data.iconUrl)
                }
            }

            // ---------------------------------------------------------------------------------------------
            //  Body - main
            // ---------------------------------------------------------------------------------------------
            // A composition of a title and a text.
            // ---------------------------------------------------------------------------------------------

            // title
            titleView.setTextOrHide(data.titleText)

            // text
            textView.setTextOrHide(data.text)

            // hide body - main if it contains no visible elements
            bodyMain.visibility = if (textView.isGone && titleView.isGone) View.GONE else View.VISIBLE

            // ---------------------------------------------------------------------------------------------
            //  Body - secondary
            // ---------------------------------------------------------------------------------------------

            // --- generic ---------------------------------------------------------------------------------

            // subtitle
            subtitleView.setTextOrHide(data.subTitle)

            // sub text
            subtextGenericView.setTextOrHide(data.subText)

            // hide body - secondary - generic if it contains no visible elements
            bodySecondaryGeneric.visibility = if (subtitleView.isGone && subtextGenericView.isGone) View.GONE else View.VISIBLE

            // --- call-to-action / action text (goes in footer) -------------------------------------------

            actionTextView.setTextOrHide(data.actionText)

            // --- generic - cont. -------------------------------------------------------------------------

            // if no title is available, update the text's layout params
            (textView.layoutParams as ConstraintLayout.LayoutParams).verticalBias = if (titleView.isGone) 1f else textDefaultBias

            // if no subtitle is available, update the subtext's layout params
            (subtextGenericView.layoutParams as ConstraintLayout.LayoutParams).verticalBias = if (subtitleView.isGone) 1f else subtextGenericDefaultBias

            // --- list ------------------------------------------------------------------------------------

            // set layout type explicitly if items are available
            if (data.layout == null && !data.items.isNullOrEmpty()) {
                // This writes the inferred layout back into the shared data model, so later binds
                // of the same entry see IMAGE_LIST directly. An explicit layout is never replaced,
                // even when items are present.
                data.layout = SmartcardLayout.IMAGE_LIST
            }

            // In the else branch the list and fulltext containers keep whatever visibility the
            // inflated layout or an earlier bind gave them; only the generic section has been
            // updated above.
            when (data.layout) {
                // When fullText is blank, this branch changes nothing, so the generic section
                // keeps the state computed above.
                SmartcardLayout.IMAGE -> {

                    // --- fulltext --------------------------------------------------------------------------

                    if (!data.fullText.isNullOrBlank()) {
                        // hide all other layouts
                        bodySecondaryGeneric.isGone = true
                        bodySecondaryList.isGone = true

                        // Showing the fulltext container here, after the generic and list
                        // containers are hidden, makes it the only visible secondary section.
                        bodySecondaryFulltext.isVisible = true
                        // The title now shows data.text instead of titleText. bodyMain visibility
                        // and the text bias were already computed from the earlier title and text
                        // state.
                        titleView.setTextOrHide(data.text)
                        // the text is shown as title, so hide the text view
                        textView.isGone = true

                        fulltextView.setTextOrHide(data.fullText)

                        // The same subText also went to the generic subtext view, but that view's
                        // container is hidden in this layout.
                        subtextFulltextView.setTextOrHide(data.subText)
                    }
                }
                SmartcardLayout.IMAGE_LIST -> {
                    // With an explicit IMAGE_LIST and no items, only the list container is hidden;
                    // the generic section stays as computed above and the fulltext container is
                    // left untouched.
                    if (data.items.isNullOrEmpty()) {
                        // hide body - secondary - list if it contains no items
                        bodySecondaryList.isGone = true
                    } else {
                        bodySecondaryList.isVisible = true
                        bodySecondaryFulltext.isGone = true
                        bodySecondaryGeneric.isGone = true

                        // One cap serves both as the list view's line limit and as the item count
                        // above which the extra view is filled.
                        val maxItemsVisible = 25

                        // set the maxLines, so "extra" won't be visible if all items fit
                        listView.maxLines = maxItemsVisible
                        // data.items is non-null here because this branch runs only after
                        // isNullOrEmpty returned false.
                        listView.text = data.items!!.joinItems()

                        // This subtext view belongs to the list section, separate from the generic
                        // and fulltext subtext views.
                        subtextListView.setTextOrHide(data.subText)

                        // The extra view is only filled when the item count exceeds the cap. For
                        // 25 or fewer items it is hidden.
                        if (data.items!!.size > maxItemsVisible) {
                            // For example, with 30 items the list view is limited to 25 lines, and
                            // formatItems receives all 30 items together with the cap of 25 to
                            // build the extra text.
                            val itemsString = formatItems(data.items!!, maxItemsVisible, context)
                            extraView.setTextOrHide(itemsString)
                        } else {
                            // Hiding the extra view matters later, because the body container
                            // check treats it as a section of its own.
                            extraView.isGone = true
                        }
                    }
                }
                else -> Logger.ErrorLogger.log(CardImage::class.java.simpleName + " -> unknown layout type")
            }

            // hide body - secondary if it contains no visible elements
            bodySecondary.visibility = if (bodySecondaryGeneric.isGone && bodySecondaryList.isGone && bodySecondaryFulltext.isGone) View.GONE else View.VISIBLE

            // ---------------------------------------------------------------------------------------------
            //  Body - container
            // ---------------------------------------------------------------------------------------------

            // hide body if it contains no visible elements
            bodyContainer.visibility = if (bodyMain.isGone && bodySecondary.isGone && extraView.isGone) View.GONE else View.VISIBLE

            // ---------------------------------------------------------------------------------------------
            //  Footer
            // ---------------------------------------------------------------------------------------------
            // Hide footer if it contains no text
            // ---------------------------------------------------------------------------------------------

            footer.visibility = if (data.actionText.isNullOrBlank()) View.GONE else View.VISIBLE

            // ---------------------------------------------------------------------------------------------
            //  Dividers
            // ---------------------------------------------------------------------------------------------

            dividerTop.visibility = if (bodyContainer.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            // The bottom divider follows the action text view, while the footer follows whether
            // actionText is null or blank; both depend on the same actionText value.
            dividerBottom.visibility = if (actionTextView.visibility == View.VISIBLE) View.VISIBLE else View.GONE

            // ---------------------------------------------------------------------------------------------

            // if body and actions are hidden, update header corner radius
            if (bodyContainer.isGone && footer.isGone) {
                // The header is then the only visible section, so it gets its own radius; the next
                // bind restores the SINGLE radius before this check runs again.
                headerImage.apply {
                    radius = Radius(dp(0), dp(20), dp(20), dp(20))
                }
            }
        }

        // ---------------------------------------------------------------------------------------------

        // click listener for call-to-action / action text
        actionTextView.setOnClickListener { entry.startServiceLinkAction(context) }
    }
}
