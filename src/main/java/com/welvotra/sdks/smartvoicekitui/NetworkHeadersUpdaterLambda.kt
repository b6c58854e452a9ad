/*
 * Adapts a NetworkHeadersUpdater factory with a SmartVoiceKitUi receiver into a function of
 * SmartVoiceKitCore; invoke ignores the core and runs init on the held ui.
 */
package com.welvotra.sdks.smartvoicekitui

import com.welvotra.sdks.smartvoicekitcommons.k.NetworkHeadersUpdater
import com.welvotra.sdks.smartvoicekitcore.SmartVoiceKitCore

private class NetworkHeadersUpdaterLambda(
	private val ui: SmartVoiceKitUi,
	private val init: SmartVoiceKitUi.() -> NetworkHeadersUpdater
) : (SmartVoiceKitCore) -> NetworkHeadersUpdater {
	override fun invoke(core: SmartVoiceKitCore): NetworkHeadersUpdater = init(ui)
}
