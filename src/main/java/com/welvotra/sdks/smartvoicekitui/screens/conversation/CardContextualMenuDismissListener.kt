/*
 * Ends selection mode on the card menu's adapter whenever its popup window is dismissed.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.widget.PopupWindow

internal class CardContextualMenuDismissListener(
    private val task: CardContextualMenuShowTask

) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        task.owner.adapter.exitSelectionMode()
    }
}
