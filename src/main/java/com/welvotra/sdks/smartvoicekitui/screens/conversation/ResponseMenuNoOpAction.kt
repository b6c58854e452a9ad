/*
 * An empty callback passed as the response menu's last bind argument.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

internal object ResponseMenuNoOpAction : () -> Unit {
    override fun invoke() {}
}
