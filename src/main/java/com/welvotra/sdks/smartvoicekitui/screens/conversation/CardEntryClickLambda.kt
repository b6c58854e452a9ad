/*
 * Handles a tap on a card entry. In selection mode the tap goes to the row's selection overlay.
 * Otherwise it builds the history contextual menu for the entry and measures it. It then scrolls
 * the entry far enough to fit the menu, shows the menu through CardContextualMenuShowTask and
 * finally runs the adapter's init completable.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitui.providers.ContextualMenuItemsProvider
import com.welvotra.sdks.smartvoicekitwidgets.conversation.card.CardsListView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu.ContextualMenuView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import io.reactivex.Completable

internal class CardEntryClickLambda(
    internal val cardsListView: CardsListView,
    internal val entryView: EntryConversationView,
    internal val adapter: ConversationEntriesAdapter,
    private val rowView: FrameLayout

) : (ConversationEntry) -> Unit {

    override fun invoke(entry: ConversationEntry) {
        if (adapter.selectionMode) {
            entryView.selectionModeOverlay.performClick()
        } else {
            val contextualMenuItems = ContextualMenuItemsProvider
                .getHistoryMenuItems(
                    entry.entryType,
                    adapter.callbacks,
                    cardsListView.context
                )

            val contextualMenuView = ContextualMenuView(cardsListView.context).apply {
                bind(
                    contextualMenuItems,
                    entry,
                    null,
                    entryView.cardsView.children.firstOrNull(),
                    CardMenuNoOpAction
                )

                // A zero-size UNSPECIFIED spec lets the detached menu report its natural size,
                // which both the scroll distance and the popup offset need before it is shown.
                val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                measure(measureSpec, measureSpec)
            }

            // Falls back to 84 dp when measuring yields zero, so scrolling and placement still
            // leave room for a menu.
            val menuHeight = if (contextualMenuView.measuredHeight > 0) {
                contextualMenuView.measuredHeight
            } else 84.dpToPx()

            // fromAction defers building the popup until the scroll completes and the cards view
            // has its final position.
            val showMenu = Completable.fromAction(CardContextualMenuShowTask(this, entry, contextualMenuView, menuHeight))
            adapter.scrollEntryIntoView(
                entryView.cardsView,
                menuHeight + adapter.spacingSmall,
                adapter.entries.indexOf(entry)
            ).andThen(showMenu)
                .andThen(adapter.initCompletable)
                .subscribe()
        }
    }
}
