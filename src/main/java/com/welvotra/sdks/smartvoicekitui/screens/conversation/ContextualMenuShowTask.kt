/*
 * Runs as the deferred step that shows a response bubble's contextual menu. It marks the entry
 * response-selected, stores it as the adapter's popup entry, and opens a focusable popup around
 * the pre-measured menu view, anchored over the response view. Dismissal leaves selection mode
 * through ContextualMenuDismissListener.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitui.Colors
import com.welvotra.sdks.smartvoicekitwidgets.conversation.contextualmenu.ContextualMenuView
import com.welvotra.sdks.smartvoicekitwidgets.imaging.dimension
import io.reactivex.Completable
import io.reactivex.functions.Action
import kotlin.math.roundToInt

internal class ContextualMenuShowTask(
    internal val owner: ResponseEntryClickLambda,
    private val entry: ConversationEntry,
    private val menuView: ContextualMenuView,
    private val measuredHeight: Int

) : Action {

    override fun run() {
        // indexOf compares by equals, so the list may hold a different instance; both are flagged,
        // and an absent entry (-1) is skipped.
        val index = owner.adapter.entries.indexOf(entry)
        if (index >= 0) {
            (owner.adapter.entries[index] as? ConversationEntry)?.isResponseSelected = true
        }
        entry.isResponseSelected = true
        owner.adapter.popupEntry = entry

        val popup = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.contentView = menuView

        popup.isOutsideTouchable = true
        popup.isFocusable = true

        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.setOnDismissListener(ContextualMenuDismissListener(this))

        // offsets
        val hMargin = owner.responseView.context.dimension(Colors.svk_response_bubble_margin_start).roundToInt()
        // Lifts the drop-down above its anchor; e.g. a 200 px response and an 80 px menu give
        // -280, so the menu's bottom meets the response's top.
        val vMargin = -owner.entryView.responseView.height - measuredHeight

        owner.adapter.popupWindow = popup
        popup.showAsDropDown(owner.entryView.responseView, hMargin, vMargin)

        Completable.complete()
    }
}
