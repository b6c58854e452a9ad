/*
 * Shows one section item as a row with a title and an icon, filled from the item_list_card layout
 * inflated into itself. setPosition and bind come from ListSectionView.ItemView. bind picks the
 * item's own icon URL first, then the general icon URL, and hides the icon when neither is set.
 * Under the ORANGE skin a default icon takes the place of a hidden icon.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.SectionItem
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextOrGone
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageLoader

class ListItemView : LinearLayout, ListSectionView.ItemView {

    val container: LinearLayout
    val tvTitle: TextView
    val ivIcon: ImageView
    private val ivDefaultOrangeIcon: ImageView

    init {
        inflate(context, LayoutRes.item_list_card, this)
        container = findViewById(ViewIds.container)
        tvTitle = findViewById(ViewIds.tv_title)
        ivIcon = findViewById(ViewIds.iv_icon)
        ivDefaultOrangeIcon = findViewById(ViewIds.iv_default_orange_icon)
    }

    constructor(context: Context) : super(context) {
        setup(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(attrs)
    }

    private fun setup(attrs: AttributeSet?) {
    }

    /**
     * The position value is applied as the container's bottom padding in pixels, keeping the other
     * three paddings.
     */
    override fun setPosition(position: Int) {
        container.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, position)
        }
    }

    override fun bind(data: SectionItem) {
        // Set content
        tvTitle.setTextOrGone(data.itemText ?: data.title)
        with(data) {
            when {
                // A blank itemIconUrl falls back to iconUrl, which is only checked for null or
                // empty, so a whitespace iconUrl still reaches the loader; with both null the icon
                // is hidden.
                itemIconUrl.isNullOrBlank() -> {
                    when {
                        iconUrl.isNullOrEmpty() -> {
                            ivIcon.visibility = View.GONE
                        }
                        else -> ImageLoader.load(ivIcon, iconUrl)
                    }
                }
                else -> ImageLoader.load(ivIcon, itemIconUrl ?: iconUrl)
            }
        }
        // Read after the branch above. With the ORANGE skin, itemIconUrl " " and iconUrl null, the
        // icon is gone and the default icon shows; other skins always hide the default icon.
        ivDefaultOrangeIcon.isVisible = SdkConfig.AppSettings.skin == Skin.ORANGE && ivIcon.isGone
    }
}
