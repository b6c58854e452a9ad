/*
 * Renders a partner smartcard inside a conversation. Each constructor inflates the same layout and
 * caches the same child views. Afterwards, bind fills the texts from the entry's smartcard data,
 * picks the large or small logo, shapes the icon's corners and shows the footer to match the
 * action text. The action text and the icon both start the service link action for the bound
 * entry. Because the three constructors repeat the same lookups, any new child view has to be
 * added to all three.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.SmartcardData
import com.welvotra.sdks.smartvoicekitcommons.extensions.dp as dimen
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextOrHide
import com.welvotra.sdks.smartvoicekitcommons.extensions.startServiceLinkAction
import com.welvotra.sdks.smartvoicekitwidgets.R
import com.welvotra.sdks.smartvoicekitwidgets.RoundedCornerImageView
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageSource
import com.welvotra.sdks.smartvoicekitwidgets.imaging.loadImage
import com.welvotra.sdks.smartvoicekitwidgets.imaging.transform.ImageOptions

class CardPartner : LinearLayout, ConversationCard {

    /**
     * These views are looked up once from view_card_partner and reused on every bind.
     */
    val header: ViewGroup
    val body: ViewGroup
    val footer: ViewGroup
    val dividerTop: View
    val dividerBottom: View
    val ivLogoSmall: ImageView
    val ivLogoLarge: ImageView
    val tvTitle: TextView
    val tvSubTitle: TextView
    val tvText: TextView
    val tvSubText: TextView
    val ivIcon: RoundedCornerImageView
    val tvAction: TextView

    /**
     * Used when the card is created in code. The overloads below cover XML inflation and a default
     * style, and their bodies match this one.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_card_partner, this)
        header = findViewById(R.id.header)
        body = findViewById(R.id.body)
        footer = findViewById(R.id.footer)
        dividerTop = findViewById(R.id.divider_top)
        dividerBottom = findViewById(R.id.divider_bottom)
        ivLogoSmall = findViewById(R.id.iv_partner_logo_small)
        ivLogoLarge = findViewById(R.id.iv_partner_logo_large)
        tvTitle = findViewById(R.id.tv_title)
        tvSubTitle = findViewById(R.id.tv_subtitle)
        tvText = findViewById(R.id.tv_text)
        tvSubText = findViewById(R.id.tv_subtext)
        ivIcon = findViewById(R.id.iv_icon)
        tvAction = findViewById(R.id.tv_action_text)
        // Selecting a TextView is what lets a marquee ellipsize scroll, if the layout sets one, so
        // the body text is selected as soon as it is created.
        tvText.isSelected = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_card_partner, this)
        header = findViewById(R.id.header)
        body = findViewById(R.id.body)
        footer = findViewById(R.id.footer)
        dividerTop = findViewById(R.id.divider_top)
        dividerBottom = findViewById(R.id.divider_bottom)
        ivLogoSmall = findViewById(R.id.iv_partner_logo_small)
        ivLogoLarge = findViewById(R.id.iv_partner_logo_large)
        tvTitle = findViewById(R.id.tv_title)
        tvSubTitle = findViewById(R.id.tv_subtitle)
        tvText = findViewById(R.id.tv_text)
        tvSubText = findViewById(R.id.tv_subtext)
        ivIcon = findViewById(R.id.iv_icon)
        tvAction = findViewById(R.id.tv_action_text)
        tvText.isSelected = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_card_partner, this)
        header = findViewById(R.id.header)
        body = findViewById(R.id.body)
        footer = findViewById(R.id.footer)
        dividerTop = findViewById(R.id.divider_top)
        dividerBottom = findViewById(R.id.divider_bottom)
        ivLogoSmall = findViewById(R.id.iv_partner_logo_small)
        ivLogoLarge = findViewById(R.id.iv_partner_logo_large)
        tvTitle = findViewById(R.id.tv_title)
        tvSubTitle = findViewById(R.id.tv_subtitle)
        tvText = findViewById(R.id.tv_text)
        tvSubText = findViewById(R.id.tv_subtext)
        ivIcon = findViewById(R.id.iv_icon)
        tvAction = findViewById(R.id.tv_action_text)
        tvText.isSelected = true
    }

    /**
     * When response, smartcard or data is null, the let block is skipped: the views keep whatever
     * they last showed, and only the click listeners are replaced.
     */
    override fun bind(data: ConversationEntry) {
        // The title is selected again on every bind, so a marquee on it can run for the new text.
        tvTitle.isSelected = true
        data.response?.smartcard?.data?.let { smartcards: SmartcardData ->
            tvTitle.setTextOrHide(smartcards.titleText)
            tvSubTitle.setTextOrHide(smartcards.subTitle)
            tvText.setTextOrHide(smartcards.text)
            tvSubText.setTextOrHide(smartcards.subText)
            tvAction.setTextOrHide(smartcards.actionText)

            // Without a title the large logo is used instead of the small one
            if (smartcards.titleText.isNullOrBlank()) {
                ivLogoSmall.visibility = View.GONE
                // A remote logo URL goes straight to loadImage, while any other value is first
                // resolved against the context by ImageSource.
                if (ImageSource.isRemote(smartcards.logoUrl)) {
                    ivLogoLarge.loadImage(smartcards.logoUrl)
                } else {
                    ivLogoLarge.loadImage(ImageSource.resolve(context, smartcards.logoUrl))
                }
            } else {
                // With a title, the large logo is hidden and the small logo appears only if
                // logoUrl is non-blank.
                ivLogoLarge.visibility = View.GONE
                if (smartcards.logoUrl.isNullOrBlank()) {
                    ivLogoSmall.visibility = View.GONE
                } else {
                    ivLogoSmall.visibility = View.VISIBLE
                    if (ImageSource.isRemote(smartcards.logoUrl)) {
                        // The small logo is loaded at 24 by 24, with dimen converting each value
                        // through the dp extension.
                        ivLogoSmall.loadImage(
                            smartcards.logoUrl,
                            ImageOptions(dimen(24), dimen(24))
                        )
                    } else {
                        ivLogoSmall.loadImage(
                            ImageSource.resolve(context, smartcards.logoUrl),
                            ImageOptions(dimen(24), dimen(24))
                        )
                    }
                }
            }

            if (smartcards.iconUrl != null) {
                // The four corner values depend on the action text. Without it, two corners are
                // rounded to 20; with it, only one is, because the footer then sits under the
                // icon. All other corners are 0.
                ivIcon.radius = if (smartcards.actionText.isNullOrBlank()) {
                    RoundedCornerImageView.Radius(
                        dimen(0),
                        dimen(20),
                        dimen(20),
                        dimen(0)
                    )
                } else {
                    RoundedCornerImageView.Radius(
                        dimen(0),
                        dimen(20),
                        dimen(0),
                        dimen(0)
                    )
                }
                ivIcon.roundedCorners = 15
                // Here iconUrl is passed as is, unlike the logo, which is resolved for non-remote
                // values.
                ivIcon.loadImage(smartcards.iconUrl)
            }

            // The footer depends only on what setTextOrHide left on tvAction. For example, blank
            // action text leaves tvAction GONE, which hides the footer, while an INVISIBLE
            // tvAction would still keep the footer shown.
            footer.visibility = if (tvAction.visibility == View.GONE) View.GONE else View.VISIBLE
            // The bottom divider is shown exactly when the footer is.
            dividerBottom.visibility = if (footer.visibility == View.GONE) View.GONE else View.VISIBLE
        }

        // Each bind replaces the listener, so on a reused card a tap starts the link for the
        // latest entry rather than an earlier one.
        tvAction.setOnClickListener {
            startServiceLinkAction(data, context)
        }

        // The icon gets the same action as the footer text, even when the icon was never loaded.
        ivIcon.setOnClickListener {
            startServiceLinkAction(data, context)
        }
    }
}
