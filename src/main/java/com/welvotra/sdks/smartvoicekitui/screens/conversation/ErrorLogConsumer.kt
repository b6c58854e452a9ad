/*
 * Rx error consumer that logs each throwable's string form at debug level under the SmartVoiceKit
 * tag.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.util.Log
import io.reactivex.functions.Consumer

@Suppress("EXPERIMENTAL_API_USAGE")
internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.d("SmartVoiceKit", t.toString())
    }
}
