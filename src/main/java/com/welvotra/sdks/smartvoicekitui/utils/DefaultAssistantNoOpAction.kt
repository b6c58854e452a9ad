/*
 * Shared, stateless action whose invocation does nothing and returns Unit.
 */
package com.welvotra.sdks.smartvoicekitui.utils

internal object DefaultAssistantNoOpAction : () -> Unit {

    override fun invoke() = Unit

}
