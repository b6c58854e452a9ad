/*
 * Keeps one shared list of contextual menu items, sorted by position, and turns it into UI items
 * for three menu variants. setMenuItems must run first; until then every getter returns an empty
 * list. Each getter filters the shared list by conversation type and maps the remaining items
 * through UiContextualMenuItem.fromItem. It then attaches click callbacks that forward to the
 * listener. Getters only read the shared list and build a fresh result list on each call.
 */
package com.welvotra.sdks.smartvoicekitui.providers

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.data.model.ContextualMenuItem
import com.welvotra.sdks.smartvoicekitcommons.data.model.UiContextualMenuItem
import com.welvotra.sdks.smartvoicekitcommons.enums.ConversationType
import com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu.ContextualMenuView.ContextualMenuListener

object ContextualMenuItemsProvider {

    /**
     * setMenuItems keeps this list ordered by position, and every builder keeps that order when it
     * filters and maps.
     */
    private val menuItems: ArrayList<ContextualMenuItem> = ArrayList()

    fun getHistoryMenuItems(
        entryType: ConversationType,
        listener: ContextualMenuListener?,
        context: Context
    ): List<UiContextualMenuItem> {
        val copyMenuItems = buildMenuItems(entryType, context)
        // Callbacks are attached after mapping because the callback is chosen by the UI item's
        // subtype.
        injectClickCallbacks(listener, copyMenuItems)
        return copyMenuItems
    }

    fun getReplyMenuItems(
        entryType: ConversationType,
        listener: ContextualMenuListener?,
        context: Context
    ): List<UiContextualMenuItem> {
        // Matches the history menu except that Replay is removed for both conversation types.
        val copyMenuItems = buildMenuItemsWithoutReplay(entryType, context)
        injectClickCallbacks(listener, copyMenuItems)
        return copyMenuItems
    }

    fun getConversationMenuItems(
        entryType: ConversationType,
        listener: ContextualMenuListener?,
        context: Context
    ): List<UiContextualMenuItem> {
        val copyMenuItems = buildDefaultMenuItems(entryType, context)
        injectClickCallbacks(listener, copyMenuItems)
        return copyMenuItems
    }

    fun setMenuItems(items: List<ContextualMenuItem>) {
        // Clearing first makes this a full replacement, not a merge. sortedWith is stable, so
        // items with the same position keep the order they were passed in.
        menuItems.clear()
        menuItems.addAll(
            items.sortedWith(
                compareBy(
                    (ContextualMenuItem::position)
                )
            )
        )
    }

    private fun buildMenuItems(
        type: ConversationType,
        context: Context
    ): List<UiContextualMenuItem> {
        val items = mutableListOf<UiContextualMenuItem>()

        items.addAll(
            menuItems
                .filter {
                    // Example: a stored list of Code, Replay, Feedback, Delete and Share gives all
                    // five for HISTORY. For CONVERSATION it gives Code, Replay and Share.
                    when (type) {
                        ConversationType.HISTORY -> true
                        ConversationType.CONVERSATION -> it !is ContextualMenuItem.Feedback && it !is ContextualMenuItem.Delete
                    }
                }
                .map { UiContextualMenuItem.fromItem(it, context) }
        )

        return items
    }

    private fun buildMenuItemsWithoutReplay(
        type: ConversationType,
        context: Context
    ): List<UiContextualMenuItem> {
        val items = mutableListOf<UiContextualMenuItem>()

        items.addAll(
            menuItems
                .filter {
                    when (type) {
                        // With the same stored list, HISTORY gives Code, Feedback, Delete and
                        // Share, and CONVERSATION gives only Code and Share.
                        ConversationType.HISTORY -> it !is ContextualMenuItem.Replay
                        ConversationType.CONVERSATION -> it !is ContextualMenuItem.Feedback && it !is ContextualMenuItem.Delete && it !is ContextualMenuItem.Replay
                    }
                }
                .map { UiContextualMenuItem.fromItem(it, context) }
        )

        return items
    }

    private fun buildDefaultMenuItems(
        type: ConversationType,
        context: Context
    ): List<UiContextualMenuItem> {
        val items = mutableListOf<UiContextualMenuItem>()

        items.addAll(
            menuItems
                .filter {
                    // Uses the same filter as buildMenuItems, so for a given type the conversation
                    // menu holds the same items as the history menu.
                    when (type) {
                        ConversationType.HISTORY -> true
                        ConversationType.CONVERSATION -> it !is ContextualMenuItem.Feedback && it !is ContextualMenuItem.Delete
                    }
                }
                .map { UiContextualMenuItem.fromItem(it, context) }
        )

        return items
    }

    private fun injectClickCallbacks(
        clickCallbacks: ContextualMenuListener?,
        items: List<UiContextualMenuItem>
    ) {
        items.forEach {
            // An item that already has a callback keeps it; only null callbacks are filled in.
            // Each lambda captures the listener, and when the listener is null the safe calls make
            // the click do nothing. Delete routes to onEntryPinned.
            it.callback = it.callback ?: when (it) {
                is UiContextualMenuItem.Code -> { entry, _, _ ->
                    clickCallbacks?.onEntryShared(entry)
                }
                is UiContextualMenuItem.Replay -> { entry, _, _ ->
                    clickCallbacks?.onEntryRetried(entry)
                }
                is UiContextualMenuItem.Share -> { _, sharePayload, view ->
                    clickCallbacks?.onSuggestionClick(sharePayload, view)
                }
                is UiContextualMenuItem.Feedback -> { entry, _, _ ->
                    clickCallbacks?.onFeedbackButtonClick(entry)
                }
                is UiContextualMenuItem.Delete -> { entry, _, _ ->
                    clickCallbacks?.onEntryPinned(entry)
                }
            }
        }
    }
}
