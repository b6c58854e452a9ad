/*
 * Sends the user's feedback reason for one conversation entry as a vote. The screen calls
 * setConversationEntry, pushes the chosen reason into voteType and then calls submitFeedback.
 * Progress is reported through loading, success through finishActivity and failure through
 * errorMessage, all on the UI scheduler.
 */
package com.welvotra.sdks.smartvoicekitui.screens.feedback

import android.app.Application
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.feedback.VoteRequestBody
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitui.businesslogic.feedback.FeedbackService
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseViewModel
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The feedback on one answer: the reason chosen, and its sending as the entry's vote. The screen
 * closes once the vote is sent; a failure is reported and the screen stays.
 */
class FeedbackViewModel(
    application: Application,
    private val feedbackService: FeedbackService
) : BaseViewModel(application) {

    /**
     * Keeps the latest choice, which submitFeedback reads as value; if nothing was chosen, NONE is
     * sent.
     */
    val voteType = BehaviorSubject.create<Feedback>()
    val loading = BehaviorSubject.createDefault(false)
    /**
     * Has no replay, so an error emitted while nobody subscribes is lost.
     */
    val errorMessage = PublishSubject.create<Throwable>()
    val finishActivity = PublishSubject.create<Boolean>()

    private var conversationEntry: ConversationEntry? = null

    fun setConversationEntry(entry: ConversationEntry) {
        conversationEntry = entry
    }

    /**
     * NONE is left out of the choices and is only sent as the fallback.
     */
    fun feedbackItems(): List<Feedback> = Feedback.values().filter { it != Feedback.NONE }

    fun submitFeedback() {
        // Without an entry, submitting does nothing, and loading never turns true.
        val entry = conversationEntry ?: return
        feedbackService.vote(entry.id, VoteRequestBody(voteType.value ?: Feedback.NONE))
            .subscribeOn(RxSchedulers.ioScheduler())
            .observeOn(RxSchedulers.uiScheduler())
            .doOnSubscribe { loading.onNext(true) }
            .doFinally { loading.onNext(false) }
            .subscribe({ finishActivity.onNext(true) }, { errorMessage.onNext(it) })
            .addTo(compositeDisposable)
    }
}
