/*
 * Turns a Logger factory with a SmartVoiceKitCore receiver into a plain function; invoke runs init
 * with the passed core as receiver on every call.
 */
package com.welvotra.sdks.smartvoicekitui

import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore

private class LoggerLambda(private val init: SmartVoiceKitCore.() -> Logger) : (SmartVoiceKitCore) -> Logger {
	override fun invoke(core: SmartVoiceKitCore): Logger = init(core)
}
