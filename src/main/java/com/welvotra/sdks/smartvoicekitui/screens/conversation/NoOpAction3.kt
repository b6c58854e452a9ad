package com.welvotra.sdks.smartvoicekitui.screens.conversation

/**
 * Does nothing; passed as the final bind argument for card menus.
 */
internal object NoOpAction3 : () -> Unit {
    override fun invoke() {}
}
