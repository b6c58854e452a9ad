/*
 * Adds a subscription to a holder and returns the same subscription, so the call can end a
 * subscribe chain.
 */
package com.welvotra.sdks.smartvoicekitcommons.rx

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(disposables: CompositeDisposable): Disposable = apply { disposables.add(this) }

fun Disposable.addTo(autoDisposable: AutoDisposable): Disposable = apply { autoDisposable.add(this) }
