/*
 * Shows the message of a TopReachedEntry in a single TextView inflated from its own layout. Each
 * constructor inflates that layout and looks up the view. bind copies the entry's message into it,
 * and tvMessage exposes that view read-only.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.entry

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welvotra.sdks.smartvoicekitcommons.data.model.history.TopReachedEntry
import com.welvotra.sdks.smartvoicekitwidgets.R

class EntryTopReachedView : FrameLayout {
    /**
     * Exposed view fields
     */
    val tvMessage: TextView
        get() = messageView

    /**
     * View Fields
     */
    private lateinit var messageView: TextView

    /**
     * Replaces the text on every call, so a reused view shows only the latest entry's message.
     */
    fun bind(data: TopReachedEntry) {
        messageView.text = data.message
    }

    /**
     * Creation
     */
    constructor(context: Context) : super(context) {
        // The layout must be inflated into this view before findViewById can find the message
        // TextView.
        View.inflate(this.context, R.layout.view_entry_top_reached, this)

        messageView = findViewById(R.id.tv_message)

        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(this.context, R.layout.view_entry_top_reached, this)

        messageView = findViewById(R.id.tv_message)

        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(this.context, R.layout.view_entry_top_reached, this)

        messageView = findViewById(R.id.tv_message)

        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
    }
}
