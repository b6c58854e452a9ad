/*
 * Adapts a Kotlin lambda to an RxJava Throwable Consumer, forwarding each received error to it
 * unchanged.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import io.reactivex.functions.Consumer

class ErrorCallbackConsumer constructor(
    private val errorCallback: ((Throwable) -> Unit)
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        errorCallback.invoke(e)
    }

}
