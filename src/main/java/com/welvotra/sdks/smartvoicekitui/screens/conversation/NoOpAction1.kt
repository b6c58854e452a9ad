/*
 * An empty function object for any parameter expecting a no-argument callback.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

internal object NoOpAction1 : () -> Unit {
    override fun invoke() {}
}
