/*
 * An empty callback passed as the card menu's last bind argument.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

internal object CardMenuNoOpAction : () -> Unit {
    override fun invoke() {}
}
