package com.welvotra.sdks.smartvoicekitcommons.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The kit's event bus: publish an event, listen to the events of one type.
 */
object RxBus {
    private val events = PublishSubject.create<Any>().toSerialized()

    fun publish(event: Any) {
        events.onNext(event)
    }

    fun <T> listen(type: Class<T>): Observable<T> = events.ofType(type)
}
