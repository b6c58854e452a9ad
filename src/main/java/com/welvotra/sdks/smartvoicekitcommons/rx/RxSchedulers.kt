package com.welvotra.sdks.smartvoicekitcommons.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Where the kit's work runs (io) and where its results are delivered (main thread).
 */
object RxSchedulers {
    fun io(): Scheduler = Schedulers.io()

    fun main(): Scheduler = AndroidSchedulers.mainThread()

    fun ioScheduler(): Scheduler = io()

    fun background(): Scheduler = io()

    fun subscribeScheduler(): Scheduler = io()

    fun uiScheduler(): Scheduler = main()

    fun mainThread(): Scheduler = main()

    fun observeScheduler(): Scheduler = main()
}
