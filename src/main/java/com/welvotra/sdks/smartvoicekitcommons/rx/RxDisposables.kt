/*
 * Extra names for adding a subscription to an AutoDisposable and for picking the io and
 * main-thread schedulers. Each one forwards to RxExtensions or RxSchedulers.
 */
package com.welvotra.sdks.smartvoicekitcommons.rx

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable

object RxDisposables {
    fun addTo(disposable: Disposable, autoDisposable: AutoDisposable): Disposable = disposable.addTo(autoDisposable)
}

fun Disposable.disposedBy(autoDisposable: AutoDisposable): Disposable = addTo(autoDisposable)

fun ioScheduler(): Scheduler = RxSchedulers.io()

fun mainThreadScheduler(): Scheduler = RxSchedulers.main()
