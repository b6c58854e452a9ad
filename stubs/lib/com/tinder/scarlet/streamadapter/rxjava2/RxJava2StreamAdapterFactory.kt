// Stand-in for Scarlet (com.tinder.scarlet): see ../../LifecycleState.kt.
package com.tinder.scarlet.streamadapter.rxjava2

import com.tinder.scarlet.StreamAdapter
import io.reactivex.Flowable
import io.reactivex.Observable

/**
 * Gives streams as RxJava 2 Flowables or Observables.
 */
class RxJava2StreamAdapterFactory : StreamAdapter.Factory {
    override fun adapt(returnType: Class<*>, stream: Flowable<Any>): Any? = when (returnType) {
        Flowable::class.java -> stream
        Observable::class.java -> stream.toObservable()
        else -> null
    }
}
