/*
 * Collects subscriptions and clears them when the bound lifecycle is destroyed, then stops
 * observing that lifecycle. bind must be called first, or the clearing never happens.
 */
package com.welvotra.sdks.smartvoicekitcommons.rx

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Subscriptions that end with the lifecycle they are bound to (at its destruction).
 */
class AutoDisposable : DefaultLifecycleObserver {
    val compositeDisposable = CompositeDisposable()

    fun bind(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    fun add(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // clear rather than dispose, so the same holder can still take new subscriptions
        // afterwards.
        compositeDisposable.clear()
        owner.lifecycle.removeObserver(this)
    }
}
