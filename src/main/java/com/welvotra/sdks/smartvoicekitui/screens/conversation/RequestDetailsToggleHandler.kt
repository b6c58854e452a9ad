/*
 * Handles a tap on a request. It notifies the adapter's tap listener with the entry and request
 * view. It then toggles the details text: either shown and slid back to its resting position, or
 * hidden and shifted up by half its height. Each pair of animations is chained with andThen.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import android.widget.FrameLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.request.RequestView
import com.welvotra.sdks.smartvoicekitwidgets.animations.animateTranslationY
import com.welvotra.sdks.smartvoicekitwidgets.animations.hideAnimated
import com.welvotra.sdks.smartvoicekitwidgets.animations.showAnimated

internal class RequestDetailsToggleHandler(
        private val requestView: RequestView,
        private val entryView: EntryConversationView,
        private val adapter: ConversationEntriesAdapter,
        private val rowView: FrameLayout
) : (ConversationEntry) -> Unit {

    override fun invoke(entry: ConversationEntry) {
        adapter.entryTapListener
            ?.invoke(entry, entryView.requestView)

        // toggle the request details
        if (requestView.tvDetails.visibility == View.GONE) {
            requestView.tvDetails.showAnimated(200)
                    .andThen(
                            requestView.tvDetails.animateTranslationY(0f)
                    ).subscribe()
        } else {
            // The height is read at tap time, so a 60 px details view ends at -30 px, ready to
            // slide back to 0 on the next show.
            requestView.tvDetails.hideAnimated(200)
                    .andThen(
                            requestView.tvDetails.animateTranslationY(
                                    -requestView.tvDetails.height / 2f
                            )
                    ).subscribe()
        }
    }
}
