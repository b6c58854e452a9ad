package com.welvotra.sdks.smartvoicekitcommons.rx

import io.reactivex.Observable

/**
 * The same bus under the name some of the kit's parts use.
 */
object EventBus {
    fun post(event: Any) = RxBus.publish(event)

    fun publish(event: Any) = RxBus.publish(event)

    fun <T> listen(type: Class<T>): Observable<T> = RxBus.listen(type)
}
