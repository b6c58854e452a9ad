package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import android.widget.FrameLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.request.RequestView
import com.welvotra.sdks.smartvoicekitwidgets.animation.ViewAnimations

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
            ViewAnimations.animateShow(requestView.tvDetails, 200)
                    .r(
                            ViewAnimations.translateY(requestView.tvDetails, 0f)
                    ).t()
        } else {
            ViewAnimations.animateHide(requestView.tvDetails, 200)
                    .r(
                            ViewAnimations.translateY(
                                    requestView.tvDetails,
                                    -requestView.tvDetails.height / 2f
                            )
                    ).t()
        }
    }
}
