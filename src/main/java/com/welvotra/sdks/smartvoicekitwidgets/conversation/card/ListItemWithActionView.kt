/*
 * Shows one section item as a tappable row that opens the item's action link, built from the
 * item_list_with_action_card layout inflated into itself. bind sets the click handler, the title
 * and the icon with the same fallback order as ListItemView. Under the ORANGE skin it also
 * underlines the title and shows a default icon when the item icon is hidden. Tapping hands
 * itemAction to openUrl, which starts an ACTION_VIEW activity and logs any failure instead of
 * crashing.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toUri
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.data.model.SectionItem
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextOrGone
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.imaging.ImageLoader
import java.net.MalformedURLException

class ListItemWithActionView : LinearLayout, ListSectionView.ItemView {

    val container: LinearLayout
    val tvTitle: TextView
    val ivIcon: ImageView
    private val ivDefaultOrangeIcon: ImageView

    init {
        inflate(context, LayoutRes.item_list_with_action_card, this)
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
        // Replaces any listener from an earlier bind, so a rebound row opens only the action
        // captured from its current item.
        setOnClickListener {
            openUrl(data.itemAction)
        }
        // Set content
        tvTitle.setTextOrGone(data.itemText ?: data.title)
        if (SdkConfig.AppSettings.skin == Skin.ORANGE) {
            tvTitle.apply {
                // The flag is OR-ed into the existing flags, so rebinding keeps it set and other
                // paint flags stay as they were.
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        }
        data.run {
            when {
                // A blank itemIconUrl falls back to iconUrl; if that is null or empty too, the
                // icon is hidden.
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
        // Read after the icon branch, so under the ORANGE skin the default icon shows exactly when
        // no icon URL was usable; other skins always hide it.
        ivDefaultOrangeIcon.isVisible = SdkConfig.AppSettings.skin == Skin.ORANGE && ivIcon.isGone
    }

    private fun openUrl(url: String?) {
        // A null url gives no Uri, so the tap does nothing; a caught and logged
        // MalformedURLException also ends with null.
        val webpage = try { url?.toUri() } catch (e: MalformedURLException) { Logger.ErrorLogger.logError(e); null }
        webpage?.let {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // Activity.
            val intent = Intent(Intent.ACTION_VIEW, it).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Logger.ErrorLogger.logError(e)
            }
        }
    }
}
