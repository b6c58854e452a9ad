/*
 * Runs as the deferred step that shows a card's contextual menu. It flags the entry as
 * card-selected, records it as the adapter's popup entry, and opens a focusable popup around the
 * pre-measured menu view, anchored over the cards view. Dismissing the popup leaves selection mode
 * through CardContextualMenuDismissListener.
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

internal class CardContextualMenuShowTask(
    internal val owner: CardEntryClickLambda,
    private val entry: ConversationEntry,
    private val menuView: ContextualMenuView,
    private val measuredHeight: Int

) : Action {

    override fun run() {
        // indexOf matches by equals, so the list may hold another instance; flagging both keeps
        // them in step, and a missing entry (-1) is skipped.
        val index = owner.adapter.entries.indexOf(entry)
        if (index >= 0) {
            (owner.adapter.entries[index] as? ConversationEntry)?.isCardSelected = true
        }
        entry.isCardSelected = true
        owner.adapter.popupEntry = entry

        val popup = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.contentView = menuView

        popup.isOutsideTouchable = true
        popup.isFocusable = true

        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.setOnDismissListener(CardContextualMenuDismissListener(this))

        // offsets
        val hMargin = owner.cardsListView.context.dimension(Colors.svk_smartcard_horizontal_margin).roundToInt()
        // showAsDropDown places the popup below the anchor, so this lifts it above the cards; e.g.
        // cards 300 px and menu 120 px give -420, ending the menu at the cards' top.
        val vMargin = -owner.entryView.cardsView.height - measuredHeight

        owner.adapter.popupWindow = popup
        popup.showAsDropDown(owner.entryView.cardsView, hMargin, vMargin)

        Completable.complete()
    }
}
