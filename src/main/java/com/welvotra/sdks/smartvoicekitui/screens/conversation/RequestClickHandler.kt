/*
 * Handles a tap on a request bubble. In selection mode the tap goes to the entry's selection
 * overlay. Otherwise a contextual menu is built and measured first, so its size is known. The
 * adapter then scrolls the entry into view with room for the menu. Next, a deferred action flags
 * the entry, stores it and the popup on the adapter, and shows the popup above the request. The
 * chain ends with the adapter's initCompletable.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitui.providers.ContextualMenuItemsProvider
import com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu.ContextualMenuView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.entry.EntryConversationView
import com.welvotra.sdks.smartvoicekitwidgets.conversation.request.RequestView
import io.reactivex.Completable

internal class RequestClickHandler(
    private val requestView: RequestView,
    private val entryView: EntryConversationView,
    private val adapter: ConversationEntriesAdapter,
    private val rowView: FrameLayout
) : (ConversationEntry) -> Unit {

    override fun invoke(entry: ConversationEntry) {
        if (adapter.selectionMode) {
            entryView.selectionModeOverlay.performClick()
        } else {
            val contextualMenuView = ContextualMenuView(requestView.context)

            val contextualMenuItems = ContextualMenuItemsProvider.getReplyMenuItems(
                entry.entryType,
                adapter.callbacks,
                requestView.context
            )

            contextualMenuView.bind(
                contextualMenuItems,
                entry,
                entry.request?.text,
                null,
                {}
            )

            contextualMenuView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // An UNSPECIFIED spec lets the menu report its natural size, and the same spec is
            // reused for the height.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightMeasureSpec = widthMeasureSpec
            contextualMenuView.measure(widthMeasureSpec, heightMeasureSpec)

            // If measuring gives no height, 84 dp is used, so the scroll space and y offset still
            // leave room for the menu.
            val height = if(contextualMenuView.measuredHeight > 0) contextualMenuView.measuredHeight else 84.dpToPx()
            val width = contextualMenuView.measuredWidth
            val completable = Completable.fromAction {
                // Both the adapter's stored copy, found by equality, and the passed entry are
                // flagged, in case they are different instances.
                val foundIndex = adapter.entries.indexOf(entry)
                if (foundIndex >= 0) {
                    (adapter.entries[foundIndex] as? ConversationEntry)?.isRequestSelected = true
                }
                entry.isRequestSelected = true
                adapter.popupEntry = entry
                val popupWindow = PopupWindow(
                    contextualMenuView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                ).apply {
                    contentView = contextualMenuView
                    isOutsideTouchable = true
                    isFocusable = true
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    // Dismissal, including an outside tap since outside touches are enabled,
                    // always leaves selection mode.
                    setOnDismissListener {
                        adapter.exitSelectionMode()
                    }
                }

                // Offsets are relative to the request view's bottom-left corner. A 1080 px list
                // and a 400 px menu shift the popup 680 px right. The y offset lifts it by the
                // request height plus the menu height, so it sits above the request.
                val xOffset = adapter.recyclerView.width - width
                val yOffset = -entryView.requestView.height - height

                adapter.popupWindow = popupWindow
                popupWindow.showAsDropDown(entryView.requestView, xOffset, yOffset, Gravity.NO_GRAVITY)
                Completable.complete()
            }
            // The reserved space is the menu height plus small spacing, so the popup has room
            // above the request once scrolling ends.
            adapter.scrollEntryIntoView(
                entryView.requestView,
                height + adapter.spacingSmall,
                adapter.entries.indexOf(entry)
            ).andThen(completable).andThen(adapter.initCompletable).subscribe()
        }
    }
}
