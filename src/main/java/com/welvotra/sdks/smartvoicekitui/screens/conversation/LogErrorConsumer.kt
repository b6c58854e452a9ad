/*
 * Logs an Rx error's message under the "EntriesAdapter" tag and otherwise swallows it.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.util.Log
import io.reactivex.functions.Consumer

internal object LogErrorConsumer : Consumer<Throwable> {

    override fun accept(
        throwable: Throwable
    ) {
        Log.e("EntriesAdapter", "${throwable.message}")
    }
}
