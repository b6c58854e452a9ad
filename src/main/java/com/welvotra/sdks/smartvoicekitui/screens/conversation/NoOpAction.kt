/*
 * A () -> Unit that does nothing when invoked.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
