/*
 * Handles a tap on a response bubble. In selection mode the tap is forwarded to the row's
 * selection overlay. Otherwise it builds the conversation contextual menu for the entry's type and
 * binds it with the response text. It measures the menu, scrolls the response into view with room
 * for the menu plus small spacing, shows the menu through ContextualMenuShowTask, then runs the
 * adapter's init completable.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import android.widget.FrameLayout
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitui.providers.ContextualMenuItemsProvider
import com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu.ContextualMenuView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.response.ResponseView
import io.reactivex.Completable

internal class ResponseEntryClickLambda(
    internal val responseView: ResponseView,
    internal val entryView: EntryConversationView,
    internal val adapter: ConversationEntriesAdapter,
    private val rowView: FrameLayout
) : (ConversationEntry) -> Unit {

    override fun invoke(entry: ConversationEntry) {
        if (adapter.selectionMode) {
            entryView.selectionModeOverlay.performClick()
        } else {
            val contextualMenuItems = ContextualMenuItemsProvider
                .getConversationMenuItems(
                    entry.entryType,
                    adapter.callbacks,
                    responseView.context
                )

            val contextualMenuView = ContextualMenuView(responseView.context).apply {
                // The response text, which may be null, goes in the third slot; the card variant
                // passes the first card view in the fourth instead.
                bind(
                    contextualMenuItems,
                    entry,
                    entry.response?.text,
                    null,
                    ResponseMenuNoOpAction
                )

                // Measuring before attachment gives the height used both for the scroll margin and
                // for the popup's upward offset.
                val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                measure(measureSpec, measureSpec)
            }

            // A zero measurement falls back to 84 dp, so the menu still gets room above the
            // bubble.
            val menuHeight = if (contextualMenuView.measuredHeight > 0) {
                contextualMenuView.measuredHeight
            } else 84.dpToPx()

            // The chain subscribes once; the popup appears only after the scroll completable
            // finishes.
            val showMenu = Completable.fromAction(ContextualMenuShowTask(this, entry, contextualMenuView, menuHeight))
            adapter.scrollEntryIntoView(
                entryView.responseView,
                menuHeight + adapter.spacingSmall,
                adapter.entries.indexOf(entry)
            ).andThen(showMenu)
                .andThen(adapter.initCompletable)
                .subscribe()
        }
    }
}
