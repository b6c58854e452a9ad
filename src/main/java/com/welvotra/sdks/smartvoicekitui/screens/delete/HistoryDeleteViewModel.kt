/*
 * Sends history deletions and keeps the shown list in step with the server. deleteEntries and
 * deleteAllHistory each pass a server request, the entries to report and a list update to delete.
 * delete raises the loading flag, runs the request on the I/O scheduler and comes back on the UI
 * scheduler. On success it applies the list update and then publishes EventHistoryDeleted; on
 * failure it leaves the list as it is, logs the error and publishes a message instead. The flag
 * drops in either case, and the subscription is added to compositeDisposable.
 */
package com.welvotra.sdks.smartvoicekitui.screens.delete

import android.app.Application
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
import com.welvotra.sdks.smartvoicekitcommons.rx.EventHistoryDeleted
import com.welvotra.sdks.smartvoicekitcommons.rx.EventHistoryDeletionError
import com.welvotra.sdks.smartvoicekitcommons.rx.RxBus
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.settings.SettingsRepository
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.businesslogic.devices.DevicesService
import com.welvotra.sdks.smartvoicekitui.businesslogic.history.HistoryService
import com.welvotra.sdks.smartvoicekitui.businesslogic.tnc.TncService
import com.welvotra.sdks.smartvoicekitui.screens.conversation.HistoryViewModel
import io.reactivex.Completable
import io.reactivex.rxkotlin.addTo

/**
 * The history of the delete screens, with day headers: deletes the chosen entries, or the whole
 * history, and takes them out of the list once the server has.
 */
class HistoryDeleteViewModel(
    application: Application,
    historyService: HistoryService,
    tncService: TncService,
    devicesService: DevicesService,
    settingsRepository: SettingsRepository
) : HistoryViewModel(application, historyService, tncService, devicesService, settingsRepository) {

    /**
     * Only the ids go to the server, but the full entries are removed from the list and carried in
     * the event.
     */
    fun deleteEntries(entries: List<ConversationEntry>) =
        delete(historyService.deleteEntries(entries.map { it.id }), entries) { entries.forEach { removeEntry(it) } }

    /**
     * deleteAll is given null here, and the event is published with an empty list.
     */
    fun deleteAllHistory() = delete(historyService.deleteAll(null), emptyList()) { clearEntries() }

    /** The conversation screen hears of the outcome: the deleted entries (none for all), or the failure. */
    private fun delete(request: Completable, entries: List<ConversationEntry>, then: () -> Unit) {
        // The flag is set before subscribing; doFinally lowers it after success, failure or
        // disposal.
        loadingSubject.onNext(true)
        // then runs on the UI thread before publishing, so listeners see the list already changed.
        request
            .subscribeOn(RxSchedulers.ioScheduler())
            .observeOn(RxSchedulers.uiScheduler())
            .doFinally { loadingSubject.onNext(false) }
            .subscribe({ then(); RxBus.publish(EventHistoryDeleted(entries)) }, {
                ErrorLogger.logError(it)
                RxBus.publish(EventHistoryDeletionError(app.getString(R.string.historyDelete_delete_failed_message)))
            })
            .addTo(compositeDisposable)
    }
}
