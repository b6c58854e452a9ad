/*
 * Renders one list section as a vertical stack: a title inflated from the section layout, followed
 * by one child view per item, appended in item order by bindSection. Each item view is chosen by
 * whether its item has an action. All item views share the ItemView contract, so the section can
 * bind each one and later reset the last one through clearLastHighlight, which relies on itemViews
 * holding them in the order they were added.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.data.model.ListSection
import com.welvotra.sdks.smartvoicekitcommons.data.model.SectionItem
import com.welvotra.sdks.smartvoicekitcommons.extensions.setTextValue
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds

internal class ListSectionView : LinearLayout {

    val tvTitle: TextView
    /**
     * Kept in add order so that clearLastHighlight can reach the last item view; bindSection only
     * appends to this list and never clears it.
     */
    private val itemViews = ArrayList<ItemView>()

    constructor(context: Context) : super(context) {
        View.inflate(context, LayoutRes.item_section_card, this)
        tvTitle = findViewById(ViewIds.tv_title)
        this.orientation = VERTICAL
        setupAttrs(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, LayoutRes.item_section_card, this)
        tvTitle = findViewById(ViewIds.tv_title)
        this.orientation = VERTICAL
        setupAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, LayoutRes.item_section_card, this)
        tvTitle = findViewById(ViewIds.tv_title)
        this.orientation = VERTICAL
        setupAttrs(attrs)
    }

    fun bindSection(data: ListSection, position: Int) {
        tvTitle.setTextValue(data.title)
        // Only the first section drops the title's top margin. The cast expects the title's params
        // to be LinearLayout params and throws otherwise.
        if (position == 0) {
            val params = tvTitle.layoutParams as LayoutParams
            params.topMargin = 0
            tvTitle.layoutParams = params
        }

        // Items
        for (item in data.items) {
            // Items with a null itemAction get the plain view, and any non-null action gets the
            // action view.
            val itemView = if (item.itemAction == null) {
                ListItemView(context)
            } else {
                ListItemWithActionView(context)
            }
            itemViews.add(itemView)
            this.addView(itemView)
            itemView.bind(item)
        }
    }

    fun clearLastHighlight() {
        // Does nothing when the section has no items.
        itemViews.lastOrNull()?.setPosition(0)
    }

    private fun setupAttrs(attrs: AttributeSet?) {

    }

    internal interface ItemView {
        fun bind(data: SectionItem)
        fun setPosition(position: Int)
    }
}
