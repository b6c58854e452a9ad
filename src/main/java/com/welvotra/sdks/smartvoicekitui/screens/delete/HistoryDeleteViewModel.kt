package com.welvotra.sdks.smartvoicekitui.screens.delete

import android.app.Application
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.settings.SettingsRepository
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

    fun deleteEntries(entries: List<ConversationEntry>) =
        delete(historyService.deleteEntries(entries.map { it.id })) { entries.forEach { removeEntry(it) } }

    fun deleteAllHistory() = delete(historyService.deleteAll(null)) { clearEntries() }

    private fun delete(request: Completable, then: () -> Unit) {
        loadingSubject.onNext(true)
        request
            .subscribeOn(RxSchedulers.ioScheduler())
            .observeOn(RxSchedulers.uiScheduler())
            .doFinally { loadingSubject.onNext(false) }
            .subscribe(then, ErrorLogger::logError)
            .addTo(compositeDisposable)
    }
}
