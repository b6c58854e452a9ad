/*
 * No-op RxJava completion Action, shared as a single object instance.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import io.reactivex.functions.Action

object EmptyCompletionAction : Action {
    override fun run() {
        // do nothing
    }
}
