package com.welvotra.sdks.smartvoicekitwidgets.conversation.quickreply

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry

/**
 * The quick replies of an entry's answer, one chip each, below each other; a tap on one hands the
 * entry to the callback.
 */
class QuickRepliesListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var callback: ((ConversationEntry) -> Unit)? = null
    private var maxMessageWidth = 0

    init {
        orientation = VERTICAL
    }

    fun setCallback(callback: ((ConversationEntry) -> Unit)?) {
        this.callback = callback
    }

    /**
     * In pixels; caps each chip's text, so longer replies wrap.
     */
    fun setMaxWidth(maxWidth: Int) {
        maxMessageWidth = maxWidth
        for (index in 0 until childCount) (getChildAt(index) as QuickReplyView).setMaxMessageWidth(maxWidth)
    }

    fun bind(data: ConversationEntry) {
        removeAllViews()
        data.response?.quickReplies?.replies?.forEach { reply ->
            val view = QuickReplyView(context)
            view.bind(reply)
            view.applyStyle()
            if (maxMessageWidth > 0) view.setMaxMessageWidth(maxMessageWidth)
            view.setOnClickListener { callback?.invoke(data) }
            addView(view)
        }
    }
}
