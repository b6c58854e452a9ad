/*
 * Shows a day header row with a formatted date and a selection checkbox, used when choosing
 * conversation days. Each constructor inflates the same layout into this view, looks up its
 * children and then applies skin-dependent dividers and a background color. The skin is read only
 * during construction, so a later skin change leaves existing headers unchanged. Callers then call
 * bind for each header item, which sets the date text and adjusts margins on the checkbox and date
 * from the context's side margin.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.entry

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.data.model.history.SelectDayHeader
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.formatDate
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColor
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveDimension
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.imaging.getSideMargin
import java.util.Date
import kotlin.math.roundToInt

internal class SelectDayHeaderView : RelativeLayout {
    private val dateText: TextView
    private val topDivider: View
    private val bottomDivider: View
    /**
     * Public so callers can read or attach listeners to the day's selection state directly.
     */
    val cbSelect: CheckBox

    /**
     * View constructors
     */
    constructor(context: Context) : super(context) {
        // Inflating with this as root adds the layout's children to this view, so the findViewById
        // calls below can only succeed after this line.
        View.inflate(context, LayoutRes.header_select_day, this)
        id = ViewIds.select_day_header_parent
        dateText = findViewById(ViewIds.select_day_header_tv_date)
        topDivider = findViewById(ViewIds.dividerTop)
        bottomDivider = findViewById(ViewIds.dividerBottom)
        cbSelect = findViewById(ViewIds.select_day_header_cb_select)
        // Must run after the divider lookups, since it writes their visibility.
        updateDividers()
        setBackgroundColor(
            context.resolveColor(
                root = ColorIds.svk_delete_day_header_background
            )
        )
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, LayoutRes.header_select_day, this)
        id = ViewIds.select_day_header_parent
        dateText = findViewById(ViewIds.select_day_header_tv_date)
        topDivider = findViewById(ViewIds.dividerTop)
        bottomDivider = findViewById(ViewIds.dividerBottom)
        cbSelect = findViewById(ViewIds.select_day_header_cb_select)
        updateDividers()
        setBackgroundColor(
            context.resolveColor(
                root = ColorIds.svk_delete_day_header_background
            )
        )
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, LayoutRes.header_select_day, this)
        id = ViewIds.select_day_header_parent
        dateText = findViewById(ViewIds.select_day_header_tv_date)
        topDivider = findViewById(ViewIds.dividerTop)
        bottomDivider = findViewById(ViewIds.dividerBottom)
        cbSelect = findViewById(ViewIds.select_day_header_cb_select)
        updateDividers()
        setBackgroundColor(
            context.resolveColor(
                root = ColorIds.svk_delete_day_header_background
            )
        )
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // No attributes to apply for this widget
    }

    // Both dividers are only shown with the Orange skin
    private fun updateDividers() {
        // The two lines test the same condition written in opposite forms; both yield VISIBLE only
        // for Skin.ORANGE and GONE for every other skin.
        topDivider.visibility = if (SdkConfig.getSkin() != Skin.ORANGE) View.GONE else View.VISIBLE
        bottomDivider.visibility = if (SdkConfig.getSkin() == Skin.ORANGE) View.VISIBLE else View.GONE
    }

    fun bind(item: SelectDayHeader) {
        val date = Date(item.timestamp)
        dateText.text = date.formatDate(context)
        // The cast assumes the inflated parent is a RelativeLayout, and it throws
        // ClassCastException otherwise; the params object is changed in place rather than
        // replaced.
        val params = cbSelect.layoutParams as LayoutParams
        // The start inset is the side margin plus the rounded extra dimension, e.g. a side margin
        // of 16 px and a dimension of 8.4 px give 16 + 8 = 24 px.
        params.marginStart = context.getSideMargin() + context.resolveDimension(
            ColorIds.svk_delete_checkbox_margin_start
        ).roundToInt()
        val dateLayoutParams = dateText.layoutParams as LayoutParams
        // The date's end margin uses only the side margin, so the row is inset by the same amount
        // on both outer edges before the checkbox's extra offset.
        dateLayoutParams.marginEnd = context.getSideMargin()
    }
}
