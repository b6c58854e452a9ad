/*
 * Adapts an SvkApplicationNiceNameInjector factory with a SmartVoiceKitUi receiver into a function
 * of SmartVoiceKitCore; invoke ignores the core argument and runs init on the held ui on every
 * call.
 */
package com.welvotra.sdks.smartvoicekitui

import com.welvotra.sdks.smartvoicekitcommons.k.SvkApplicationNiceNameInjector
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore

private class SvkApplicationNiceNameInjectorLambda(
	private val ui: SmartVoiceKitUi,
	private val init: SmartVoiceKitUi.() -> SvkApplicationNiceNameInjector
) : (SmartVoiceKitCore) -> SvkApplicationNiceNameInjector {
	override fun invoke(core: SmartVoiceKitCore): SvkApplicationNiceNameInjector = init(ui)
}
