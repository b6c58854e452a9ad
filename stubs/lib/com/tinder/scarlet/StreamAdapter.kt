// Stand-in for Scarlet (com.tinder.scarlet): see LifecycleState.kt.
package com.tinder.scarlet

import io.reactivex.Flowable

interface StreamAdapter {
    /**
     * Turns the socket's stream into a service method's return type, or gives null for a type it
     * does not know.
     */
    interface Factory {
        fun adapt(returnType: Class<*>, stream: Flowable<Any>): Any?
    }
}
