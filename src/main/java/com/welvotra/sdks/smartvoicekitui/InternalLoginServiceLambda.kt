/*
 * Adapts a factory with a SmartVoiceKitUi receiver into a function of SmartVoiceKitCore; invoke
 * ignores its core argument and runs init on the held ui on every call.
 */
package com.welvotra.sdks.smartvoicekitui

import com.welvotra.sdks.smartvoicekitcommons.protocols.SvkInternalLoginService
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore

private class InternalLoginServiceLambda(
	private val ui: SmartVoiceKitUi,
	private val init: SmartVoiceKitUi.() -> SvkInternalLoginService
) : (SmartVoiceKitCore) -> SvkInternalLoginService {
	override fun invoke(core: SmartVoiceKitCore): SvkInternalLoginService = init(ui)
}
