package com.welvotra.sdks.smartvoicekitui.screens.feedback

import android.app.Application
import com.welvotra.sdks.smartvoicekitcommons.enums.TncKind
import com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger
import com.welvotra.sdks.smartvoicekitcommons.rx.ConsentResultEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.RxBus
import com.welvotra.sdks.smartvoicekitui.businesslogic.tnc.TncService
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseViewModel
import io.reactivex.Completable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The user's consent to giving feedback on answers: the secondary terms. It is read from the
 * user's agreements when the view model is made, and given by accepting those terms.
 */
class FeedbackConsentViewModel(
    application: Application,
    private val tncService: TncService
) : BaseViewModel(application) {

    @Volatile
    private var consentGiven = false

    init {
        tncService.getUserAgreements()
            .subscribeOn(Schedulers.io())
            .subscribe({ agreements ->
                consentGiven = agreements.any { it.tncId == FEEDBACK_TNC.id() && it.userOrDefaultAgreement == true }
            }, ErrorLogger::logError)
            .addTo(compositeDisposable)
        // consent given on the consent screen, whose view model is another one
        RxBus.listen(ConsentResultEvent::class.java).subscribe { if (it.accepted) consentGiven = true }.addTo(compositeDisposable)
    }

    fun isConsentGiven(): Boolean = consentGiven

    fun acceptFeedbackConsent(): Completable =
        tncService.saveAgreement(FEEDBACK_TNC.id(), true).doOnComplete { consentGiven = true }

    private companion object {
        val FEEDBACK_TNC = TncKind.Secondary
    }
}
