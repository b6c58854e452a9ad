/*
 * Handles a long press on a response bubble. It first offers the press to the adapter's long-click
 * listener. Only when that listener returns false does it toggle the details text, fading and
 * sliding it with chained animations started by their own subscriptions.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import android.widget.FrameLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.utils.doNothing
import com.welvotra.sdks.smartvoicekitwidgets.animations.animateTranslationY
import com.welvotra.sdks.smartvoicekitwidgets.animations.hideAnimated
import com.welvotra.sdks.smartvoicekitwidgets.animations.showAnimated
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.response.ResponseView

internal class ResponseEntryLongClickLambda(
    private val responseView: ResponseView,
    private val entryView: EntryConversationView,
    private val adapter: ConversationEntriesAdapter,
    private val rowView: FrameLayout

) : (ConversationEntry) -> Unit {

    override fun invoke(entry: ConversationEntry) {
        // the details are toggled only when the listener returns false
        if (adapter.entryLongClickListener?.invoke(entry, entryView.responseView) == false) {
            // Visibility GONE picks the show direction; any other state, including INVISIBLE,
            // takes the hide path.
            if (responseView.tvDetails.visibility == View.GONE) {
                responseView.tvDetails.showAnimated(200L)
                    .andThen(responseView.tvDetails.animateTranslationY(0f))
                    .subscribe()
            } else {
                // Hides, then shifts the details down by half their height, e.g. 40 px tall gives
                // 20 px, so a later show slides them back up to 0.
                responseView.tvDetails.hideAnimated(200L)
                    .andThen(responseView.tvDetails.animateTranslationY(responseView.tvDetails.height / 2f))
                    .subscribe()
            }
        } else {
            doNothing()
        }
    }
}
