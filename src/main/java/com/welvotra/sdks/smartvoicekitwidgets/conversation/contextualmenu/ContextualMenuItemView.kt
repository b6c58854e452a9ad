/*
 * Builds one contextual menu entry: a centered vertical stack of icon and label inflated from the
 * item layout. bind copies the item's id, drawable and name into the views. It then gives the
 * label and the icon each their own ItemClickListener, which calls the menu item's callback with
 * the entry, the source and an anchor view.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.UiContextualMenuItem
import com.welvotra.sdks.smartvoicekitwidgets.LayoutRes
import com.welvotra.sdks.smartvoicekitwidgets.ViewIds

internal class ContextualMenuItemView : LinearLayout {

    private val label: TextView
    private val icon: ImageView

    constructor(context: Context) : super(context) {
        View.inflate(context, LayoutRes.item_contextual_menu, this)
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
        label = findViewById(ViewIds.contextual_menu_label)
        icon = findViewById(ViewIds.contextual_menu_icon)
        setupAttrs(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, LayoutRes.item_contextual_menu, this)
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
        label = findViewById(ViewIds.contextual_menu_label)
        icon = findViewById(ViewIds.contextual_menu_icon)
        setupAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, LayoutRes.item_contextual_menu, this)
        this.orientation = VERTICAL
        this.gravity = Gravity.CENTER
        label = findViewById(ViewIds.contextual_menu_label)
        icon = findViewById(ViewIds.contextual_menu_icon)
        setupAttrs(attrs)

    }

    fun bind(item: UiContextualMenuItem, entry: ConversationEntry, source: String?, view: View?)  {
        // The view takes the item's id, so two items that share an id give sibling views the same
        // id.
        this.id = item.id
        icon.setImageDrawable(item.icon)
        label.text = item.niceName

        // Only the label and the icon respond to taps; this container gets no click listener here.
        listOf(label, icon).forEach {
            it.setOnClickListener(ItemClickListener(item, entry, source, view))
        }
    }

    private class ItemClickListener(private val item: UiContextualMenuItem, private val entry: ConversationEntry, private val source: String?, private val anchor: View?) : OnClickListener {
        override fun onClick(v: View?) {
            // A null source becomes the empty string. The anchor passed to bind wins over the
            // clicked view, and if both are null the click returns without calling the callback.
            // Nothing happens when the item has no callback.
            this.item.callback?.invoke(entry, source.orEmpty(), anchor ?: v ?: return)
        }
    }

    private fun setupAttrs(attrs: AttributeSet?) {

    }
}
