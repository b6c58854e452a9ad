package com.welvotra.sdks.smartvoicekitcommons.utils

/**
 * Companion base for a class built once from one argument: the first getInstance call builds it,
 * later calls return the same instance whatever their argument.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        instance?.let { return it }
        return synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}
