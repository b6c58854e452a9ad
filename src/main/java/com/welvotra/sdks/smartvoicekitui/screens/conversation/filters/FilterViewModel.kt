/*
 * Each piece of state lives in a BehaviorSubject, so a subscriber, such as a view created again
 * later, gets the latest value at once. loadFilters publishes the time list straight away and the
 * device list when the server answers. selectSource, selectTime and resetSelection push choices
 * into sourceFilter and timeFilter, and hasActiveFilters reads their current values. The device
 * request is added to compositeDisposable, which BaseViewModel clears when the view model is
 * cleared.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation.filters

import android.app.Application
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterSource
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterTime
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilters
import com.welvotra.sdks.smartvoicekitcommons.enums.TimeFilter
import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.businesslogic.devices.DevicesService
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseViewModel
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * The history filters of the conversation screen: the time ranges and the user's devices to choose
 * from, the chosen ones, and whether the filter panel is open.
 */
class FilterViewModel(
    application: Application,
    private val devicesService: DevicesService
) : BaseViewModel(application) {

    /**
     * Holds no value until selectSource or resetSelection is called, and the same goes for
     * timeFilter with selectTime.
     */
    val sourceFilter = BehaviorSubject.create<HistoryFilterSource>()
    val timeFilter = BehaviorSubject.create<HistoryFilterTime>()
    val timeFiltersSubject = BehaviorSubject.create<List<HistoryFilterTime>>()
    val deviceFiltersSubject = BehaviorSubject.create<List<HistoryFilterSource>>()
    /**
     * Starts at false, so subscribers see "not loading" before any request has run.
     */
    val loading = BehaviorSubject.createDefault(false)

    /**
     * A plain flag that is not emitted to subscribers; it is only read back through isFiltersOpen.
     */
    private var filtersOpen = false

    fun isFiltersOpen() = filtersOpen

    fun setFiltersOpen(open: Boolean) {
        filtersOpen = open
    }

    fun selectSource(source: HistoryFilterSource) = sourceFilter.onNext(source)

    fun selectTime(time: HistoryFilterTime) = timeFilter.onNext(time)

    /** Back to all devices and all time. */
    fun resetSelection() {
        // HistoryFilters is built only to pair the two defaults. The source is emitted before the
        // time, so code watching both sees the device change first.
        val defaults = HistoryFilters(HistoryFilterTime.all(app), HistoryFilterSource.allDevices(app))
        sourceFilter.onNext(defaults.device)
        timeFilter.onNext(defaults.time)
    }

    fun hasActiveFilters(): Boolean {
        // Returns false while either subject is still empty, that is, before any selection or
        // reset.
        val source = sourceFilter.value ?: return false
        val time = timeFilter.value ?: return false
        return !HistoryFilters.isAllFilter(HistoryFilters(time, source))
    }

    /** The time ranges at once; the devices, by name, once the server has listed them. */
    fun loadFilters() {
        // Built on the calling thread before the device request starts, with one entry per
        // TimeFilter constant in declaration order. NONE becomes HistoryFilterTime.all, and every
        // other constant is named through timeName.
        timeFiltersSubject.onNext(TimeFilter.values().map {
            if (it == TimeFilter.NONE) HistoryFilterTime.all(app) else HistoryFilterTime(it, app.getString(timeName(it)))
        })
        // The device list is fetched first, then each serial's metadata one at a time;
        // concatMapSingle keeps the server's order. A null deviceName or a failed metadata call
        // falls back to the serial as the name. For example, for devices A and B where B's lookup
        // fails, the result is the all-devices entry, A with its name, then B named "B". If
        // getDevices itself fails, the error is only logged and deviceFiltersSubject is left as it
        // was. doFinally resets loading on success, on error and on disposal.
        devicesService.getDevices()
            .flatMapObservable { Observable.fromIterable(it.devices) }
            .concatMapSingle { serial ->
                devicesService.getDeviceMetadata(serial)
                    .map { HistoryFilterSource(serial, it.deviceName ?: serial) }
                    .onErrorReturnItem(HistoryFilterSource(serial, serial))
            }
            .toList()
            .subscribeOn(RxSchedulers.ioScheduler())
            .observeOn(RxSchedulers.uiScheduler())
            .doOnSubscribe { loading.onNext(true) }
            .doFinally { loading.onNext(false) }
            .subscribe({ deviceFiltersSubject.onNext(listOf(HistoryFilterSource.allDevices(app)) + it) }, ErrorLogger::logError)
            .addTo(compositeDisposable)
    }

    /**
     * A when expression over the enum, so adding a TimeFilter constant will not compile until it
     * has a branch here.
     */
    private fun timeName(filter: TimeFilter) = when (filter) {
        TimeFilter.TODAY -> R.string.conversation_filter_today
        TimeFilter.YESTERDAY -> R.string.conversation_filter_yesterday
        TimeFilter.THIS_WEEK -> R.string.conversation_filter_this_week
        TimeFilter.THIS_MONTH -> R.string.conversation_filter_this_month
        TimeFilter.LAST_MONTH -> R.string.conversation_filter_last_month
        TimeFilter.NONE -> R.string.conversation_filter_none
    }
}
