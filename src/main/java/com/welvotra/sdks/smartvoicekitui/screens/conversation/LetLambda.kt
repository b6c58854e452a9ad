/*
 * Deferred call that passes the action item's payload to the stored action. The payload is read at
 * invoke time, not when the object is built.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitwidgets.ActionItem

@Suppress("EXPERIMENTAL_API_USAGE")
internal class LetLambda(private val action: (Any) -> Unit, private val actionItem: ActionItem) : () -> Unit {
    override fun invoke() {
        action(actionItem.payload())
    }

}
