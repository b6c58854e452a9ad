/*
 * Runs consent and data-deletion requests on the io scheduler and reports each result through a
 * callback on the main thread. Every request follows the same pattern: its subscription is added
 * to one shared composite and removed again once it terminates or is disposed. Loading agreements
 * also filters them to the configured kinds and logs one analytics event per kept agreement before
 * handing the list back.
 */
package com.welvotra.sdks.smartvoicekitui.gdpr

import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.data.model.tnc.UserAgreementListItem
import com.welvotra.sdks.smartvoicekitcommons.enums.TncKind
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import com.welvotra.sdks.smartvoicekitui.businesslogic.history.HistoryService
import com.welvotra.sdks.smartvoicekitui.businesslogic.tnc.TncService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

object UserAgreement {
    /**
     * Holds the in-flight subscriptions of all four methods; each one is deleted (removed without
     * disposing) when it finishes, so the composite only tracks requests still running.
     */
    private val disposables = CompositeDisposable()
    /**
     * Both services are looked up in the registry on first use, not when this object is
     * initialized.
     */
    private val tncService: TncService by lazy { ServiceRegistry.AppModule.tncService() }
    private val historyService: HistoryService by lazy { ServiceRegistry.AppModule.historyService() }

    fun fetchAgreements(callback: AgreementsCallback) {
        // Declared before assignment so the doFinally lambda can refer to the subscription it
        // belongs to; it reads null if the stream ends before subscribe returns.
        var disposable: Disposable? = null
        disposable = tncService.getUserAgreements()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { disposable?.let { disposables.delete(it) } }
            .subscribe(
                { userAgreements ->
                    val filteredAgreementList = mutableListOf<UserAgreementListItem>()
                    // Keeps only items whose tncId equals the id of a kind listed in the settings,
                    // re-reading that list for each item; with Primary and Secondary configured, a
                    // Tertiary agreement is dropped and is neither logged nor returned.
                    userAgreements.filter { SdkConfig.AppSettings.tncKinds().map { it.id() }.contains(it.tncId) }.forEach {
                        filteredAgreementList.add(it)
                    }
                    // Analytics events for the consent state of each agreement
                    filteredAgreementList.forEach { tnc->
                        when (tnc.tncId) {
                            // Each branch logs the accepted event only when userAgreement is
                            // exactly true, so false or null logs the revoked event; an id that
                            // matches none of the four kinds logs nothing but stays in the list.
                            TncKind.Primary.id() -> {
                                if (tnc.userAgreement == true) {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.ConsentAccepted)
                                } else {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.ConsentRevoked)
                                }
                            }
                            TncKind.Secondary.id() -> {
                                if (tnc.userAgreement == true) {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.SecondaryConsentAccepted)
                                } else {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.SecondaryConsentRevoked)
                                }
                            }
                            TncKind.Tertiary.id() -> {
                                if (tnc.userAgreement == true) {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.TertiaryConsentAccepted)
                                } else {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.TertiaryConsentRevoked)
                                }
                            }
                            TncKind.Quaternary.id() -> {
                                if (tnc.userAgreement == true) {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.QuaternaryConsentAccepted)
                                } else {
                                    TncIdType.Analytics.instance().logEvent(AnalyticsEvents.QuaternaryConsentRevoked)
                                }
                            }
                        }
                    }
                    // Runs on the main thread after the events for the whole list have been
                    // logged.
                    callback.onAgreementsLoaded(filteredAgreementList)
                },
                { error -> callback.onLoadFailed(error) }
            )
            .addTo(disposables)
        // Covers a stream that terminated before the assignment above, when doFinally saw a null
        // reference and could not remove it.
        disposable?.let { if (it.isDisposed) disposables.delete(it) }
    }

    /**
     * Saves one consent choice and reports only through the set callbacks of AgreementsCallback,
     * never the load ones.
     */
    fun setAgreement(tncId: String, agreed: Boolean, callback: AgreementsCallback) {
        var disposable: Disposable? = null
        disposable = tncService.saveAgreement(tncId, agreed)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { disposable?.let { disposables.delete(it) } }
            .subscribe(
                { callback.onSetCompleted() },
                { error -> callback.onSetFailed(error) }
            )
            .addTo(disposables)
        disposable?.let { if (it.isDisposed) disposables.delete(it) }
    }

    /**
     * Passes userId through unchanged, null included, to the history service.
     */
    fun deleteAllHistory(userId: String?, callback: DeleteAllCallback) {
        var disposable: Disposable? = null
        disposable = historyService.deleteAll(userId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { disposable?.let { disposables.delete(it) } }
            .subscribe(
                {
                    callback.onDeleteCompleted()
                },
                { error ->
                    callback.onDeleteFailed(error)
                }
            )
            .addTo(disposables)
        disposable?.let { if (it.isDisposed) disposables.delete(it) }
    }

    /**
     * Deletes the user profile through the terms service rather than the history service, using
     * the same subscribe-and-release pattern.
     */
    fun deleteProfile(callback: DeleteProfileCallback) {
        var disposable: Disposable? = null
        disposable = tncService.deleteUserProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { disposable?.let { disposables.delete(it) } }
            .subscribe(
                {
                    callback.onDeleteCompleted()
                },
                { error ->
                    callback.onDeleteFailed(error)
                }
            )
            .addTo(disposables)
        disposable?.let { if (it.isDisposed) disposables.delete(it) }
    }

    /**
     * Shared by two methods: fetchAgreements calls only onAgreementsLoaded or onLoadFailed, and
     * setAgreement calls only onSetCompleted or onSetFailed, all on the main thread.
     */
    interface AgreementsCallback {
        fun onAgreementsLoaded(userAgreements: MutableList<UserAgreementListItem>)
        fun onSetCompleted()
        fun onLoadFailed(error: Throwable)
        fun onSetFailed(error: Throwable)
    }

    /**
     * At most one of these is called per deleteProfile call, on the main thread.
     */
    interface DeleteProfileCallback {
        fun onDeleteCompleted()
        fun onDeleteFailed(error: Throwable)
    }

    interface DeleteAllCallback {
        fun onDeleteCompleted()
        fun onDeleteFailed(error: Throwable)
    }
}
