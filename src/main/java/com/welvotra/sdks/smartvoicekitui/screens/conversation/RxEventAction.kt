/*
 * Runs the event's callback when invoked; an event with a null callback makes this a no-op.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitcommons.rx.RxEvent

@Suppress("EXPERIMENTAL_API_USAGE")
internal class RxEventAction(private val event: RxEvent) :
    () -> Unit {
    override fun invoke() {
        event.callback?.invoke()
    }

}
