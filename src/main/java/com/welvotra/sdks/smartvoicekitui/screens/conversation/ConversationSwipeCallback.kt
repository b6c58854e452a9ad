/*
 * Handles a swipe on a conversation row by restoring the row and, after 200 ms, resending that
 * row's request text. The fragment's item touch helper is reattached first. The entry is then
 * looked up in the adapter's current list at the swiped position, and only non-blank request text
 * posts a SpeakRequestRunnable on the recycler view.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitui.utils.SwipeCallbackBase

@Suppress("EXPERIMENTAL_API_USAGE")
class ConversationSwipeCallback(
    private val recyclerView: RecyclerView,
    context: Context,
    val fragment: ConversationFragment
) : SwipeCallbackBase(context) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Detaching and re-attaching the helper restores the swiped row
        fragment.itemTouchHelper?.attachToRecyclerView(null)
        fragment.itemTouchHelper?.attachToRecyclerView(fragment.binding.rvConversation)
        // If the item at that position is not a ConversationEntry, the safe cast gives null and
        // nothing is resent.
        val entry =
            fragment.conversationAdapter.currentList[viewHolder.adapterPosition] as? ConversationEntry
        entry?.let {
            it.request?.text?.let {
                if (it.isNotBlank()) {
                    // The runnable reaches the view model through this callback's public fragment
                    // property, so that property must stay accessible.
                    recyclerView.postDelayed(SpeakRequestRunnable(it, this), 200)
                }
            }
        }
    }
}
