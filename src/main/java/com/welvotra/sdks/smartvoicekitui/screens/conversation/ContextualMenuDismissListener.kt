/*
 * Ends selection mode on the response menu's adapter whenever its popup window is dismissed.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.widget.PopupWindow

internal class ContextualMenuDismissListener(
    private val task: ContextualMenuShowTask

) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        task.owner.adapter.exitSelectionMode()
    }
}
