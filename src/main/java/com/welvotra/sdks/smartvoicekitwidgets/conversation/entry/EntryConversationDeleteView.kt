/*
 * Shows one conversation entry as a row in a selection list, with the request text, the response,
 * any cards and a checkbox that reflects whether any part of the entry is selected. Each
 * constructor inflates the same layout and looks up the child views, so those fields are set
 * before any binding. The bound entry is only stored by bind, and the private update methods read
 * it, so bind must run before they do. bind either hides the whole row or refreshes request,
 * response, cards, checkbox and padding in turn.
 */
package com.welvotra.sdks.smartvoicekitwidgets.conversation.entry

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.enums.EntryResponseVisibilityType
import com.welvotra.sdks.smartvoicekitcommons.extensions.hasCard
import com.welvotra.sdks.smartvoicekitwidgets.R
import com.welvotra.sdks.smartvoicekitwidgets.conversation.card.CardsListView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.request.RequestView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.response.ResponseView
import com.welvotra.sdks.smartvoicekitwidgets.imaging.horizontalPadding

class EntryConversationDeleteView : RelativeLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_conversation_entry_delete, this)
        id = R.id.conversation_entry_delete_parent
        requestView = findViewById(R.id.conversation_entry_delete_message_request_view)
        responseView = findViewById(R.id.conversation_entry_delete_message_response_view)
        cardsView = findViewById(R.id.conversation_entry_delete_message_cards_view)
        cbSelectEntry = findViewById(R.id.conversation_entry_delete_cb_select_entry)
        // No checked-change listener is kept, so setting isChecked during bind raises no callback;
        // taps are handled by the click listener set in updateCheckBox.
        cbSelectEntry.setOnCheckedChangeListener(null)
        applyAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_conversation_entry_delete, this)
        id = R.id.conversation_entry_delete_parent
        requestView = findViewById(R.id.conversation_entry_delete_message_request_view)
        responseView = findViewById(R.id.conversation_entry_delete_message_response_view)
        cardsView = findViewById(R.id.conversation_entry_delete_message_cards_view)
        cbSelectEntry = findViewById(R.id.conversation_entry_delete_cb_select_entry)
        cbSelectEntry.setOnCheckedChangeListener(null)
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_conversation_entry_delete, this)
        id = R.id.conversation_entry_delete_parent
        requestView = findViewById(R.id.conversation_entry_delete_message_request_view)
        responseView = findViewById(R.id.conversation_entry_delete_message_response_view)
        cardsView = findViewById(R.id.conversation_entry_delete_message_cards_view)
        cbSelectEntry = findViewById(R.id.conversation_entry_delete_cb_select_entry)
        cbSelectEntry.setOnCheckedChangeListener(null)
        applyAttributes(attrs)
    }

    /**
     * Set only in bind; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var data: ConversationEntry

    val requestView: RequestView
    val responseView: ResponseView
    val cardsView: CardsListView
    val cbSelectEntry: CheckBox

    private fun updateCards() {
        // 카드 노출 갱신
        cardsView.visibility = if (data.hasCard()) VISIBLE else GONE
        if (data.hasCard()) {
            cardsView.bind(data, false, true)
        }
    }

    private fun updateCheckBox() {
        cbSelectEntry.visibility = VISIBLE
        // The lambda reads the data property when clicked, so a reused view reports the entry most
        // recently bound, not the one current when the listener was set.
        cbSelectEntry.setOnClickListener { selectEntryCallback?.invoke(data) }
        // The box is checked if any one of the three flags is true, e.g. only isCardSelected true
        // still gives a checked box.
        cbSelectEntry.isChecked = when {
            data.isRequestSelected -> true
            data.isResponseSelected -> true
            data.isCardSelected -> true
            else -> false
        }
    }

    private fun updatePadding() {
        // Left and right padding get the same computed value, while the top and bottom padding
        // stay as they are.
        val padding = horizontalPadding(context)
        setPadding(padding, paddingTop, padding, paddingBottom)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
    }

    private fun bindRequest() {
        // Text that is null, empty or whitespace only, such as "  ", hides the request view.
        if (data.request?.text == null || data.request?.text?.isBlank() == true) {
            requestView.visibility = GONE
        } else {
            requestView.visibility = VISIBLE
            requestView.bind(data, false)
        }
    }

    private fun bindResponse() {
        // The response is bound for every visible entry, with no emptiness check like the
        // request's.
        responseView.bind(data, true, false)
    }

    var clickCallback: ((ConversationEntry) -> Unit)? = null
    var selectEntryCallback: ((ConversationEntry) -> Unit)? = null

    fun bind(data: ConversationEntry) {
        this.data = data
        when (data.visibilityType) {
            // A hidden entry skips all child binding, so the children keep the content of whatever
            // entry was bound before.
            EntryResponseVisibilityType.GONE -> visibility = GONE
            else -> {
                visibility = VISIBLE
                bindRequest()
                bindResponse()
                updateCards()
                updateCheckBox()
                updatePadding()
            }
        }
    }
}
