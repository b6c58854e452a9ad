package com.welvotra.sdks.smartvoicekitui.screens.conversation

import androidx.lifecycle.ViewModelProviders
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationResponseRowType
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterSource
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilterTime
import com.welvotra.sdks.smartvoicekitcommons.data.model.historyFilters.HistoryFilters
import com.welvotra.sdks.smartvoicekitcommons.extensions.isOnline
import com.welvotra.sdks.smartvoicekitcommons.rx.RxEvent
import com.welvotra.sdks.smartvoicekitcommons.utils.TasksScheduler
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitui.utils.safeLet
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

@Suppress("KDocMissingDocumentation")
open class ConversationFragment {

    /**
     * Any RxEvent triggers this consumer. It acts only while both pending fields are set.
     */
    class RxBusEventConsumer(private val fragment: ConversationFragment) : Consumer<RxEvent> {

        override fun accept(event: RxEvent) {
            // Re-selects the pending entry, if any, then clears it
            safeLet(fragment.pendingEntry, fragment.pendingIndex) { entry, _ ->
                fragment.selectEntry(entry)

                // Cleared only after selecting, so later bus events do not select the same entry
                // again.
                fragment.pendingEntry = null
                fragment.pendingIndex = null
            }
        }

    }

    /**
     * Swallows every error without logging it.
     */
    object IgnoreErrors : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            // ignore
        }

    }

    object HistoryFilterCombiner : BiFunction<HistoryFilterSource, HistoryFilterTime, HistoryFilters> {
        override fun apply(device: HistoryFilterSource, time: HistoryFilterTime): HistoryFilters {
            // apply takes the source first, but HistoryFilters takes the time first.
            return HistoryFilters(time, device)
        }

    }

    class DeleteEntryHandler(val adapter: ConversationEntriesAdapter, val fragment: ConversationFragment) :
            (ConversationEntry) -> Unit {
        override fun invoke(conversationEntry: ConversationEntry) {
            val context = fragment.requireContext()
            // Without a connection, only the error toast is shown and deletion is never offered.
            if (context.isOnline()) {
                fragment.showToast(
                        message = fragment.getString(R.string.historyDelete_delete_success_message),
                        standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.CONFIRMATION, fragment.requireContext()),
                        cancelPromptText = fragment.getString(R.string.all_cancel),
                        confirmAction = DeleteConfirmAction(this, conversationEntry),
                        actionCancellation = ScheduledTaskCanceller
                )
            } else {
                fragment.showToast(
                        message = fragment.getString(R.string.deletion_not_available_in_offline_mode),
                        standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, fragment.requireContext())
                )
            }
            // Selection is reset on both branches, before any deletion result arrives.
            fragment.resetSelection()
        }

    }

    class DeleteConfirmAction(
            private val handler: DeleteEntryHandler,
            private val entry: ConversationEntry
    ) : () -> Unit {

        override fun invoke() {
            handler.fragment.entriesAdapter.deleteEntry(
                    entry = entry,
                    onDeleteSuccess = ExitSelectionAction(handler.adapter),
                    onDeleteFail = DeleteErrorHandler(handler.fragment)
            )
        }

    }

    class ExitSelectionAction(private val adapter: ConversationEntriesAdapter) : () -> Unit {
        override fun invoke() {
            adapter.exitSelectionMode()
        }

    }

    class DeleteErrorHandler(private val fragment: ConversationFragment) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            fragment.showToast(
                    message = fragment.getString(R.string.historyDelete_delete_failed_message),
                    standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ALERT, fragment.requireContext())
            )
        }

    }

    class FeedbackHandler(private val fragment: ConversationFragment) : (ConversationEntry) -> Unit {

        override fun invoke(entry: ConversationEntry) {
            val resultAction = FeedbackResultAction(fragment, entry)
            val errorHandler = FeedbackErrorHandler(fragment)

            fragment.feedbackController.sendFeedback(
                    handleResult = resultAction,
                    handleError = errorHandler
            )
            // This runs right after sending, before the result or error callbacks are invoked.
            fragment.resetSelection()
        }

    }

    class FeedbackResultAction(private val fragment: ConversationFragment, private val entry: ConversationEntry) :
            (Boolean) -> Unit {
        override fun invoke(success: Boolean) {
            // The pending entry is stored on both success and failure, so a later bus event can
            // select it again.
            fragment.pendingEntry = entry
            // indexOf gives -1 when the adapter no longer holds the entry. The pending index is
            // still non-null in that case.
            fragment.pendingIndex = fragment.entriesAdapter.entries.indexOf(entry)
            if (success) {
                fragment.selectEntry(entry)
            } else {
                fragment.clearSelectedEntry()
            }
        }

    }

    class FeedbackErrorHandler(private val fragment: ConversationFragment) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            // Errors are matched by comparing their message with the localized offline string.
            // Every other error is dropped without a toast.
            if (error.message == fragment.getString(R.string.message_not_available_in_offline_mode)) {
                fragment.showToast(
                        message = fragment.getString(R.string.message_feedback_not_available_in_offline_mode),
                        standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, fragment.requireContext())
                )
            }
        }

    }

    class RespeakHandler(private val fragment: ConversationFragment) :
            (ConversationEntry) -> Unit {

        override fun invoke(entry: ConversationEntry) {
            val text =
                    if (entry.textToRespeak.isNullOrBlank()) {
                        // Picks the text to send. When textToRespeak is null or blank, the TEXT
                        // rows are joined, each followed by a space, after a leading space. For
                        // example, rows TEXT "Hi" and TEXT "there" give " Hi there ". A row whose
                        // message is exactly " " resets the text built so far to "". Other row
                        // types are skipped. A missing response or message list gives " ".
                        entry.response?.messages
                                ?.fold(" ") { acc, element ->
                                    if (element.message == " ")
                                        ""
                                    else if (element.type == ConversationResponseRowType.TEXT)
                                        "$acc${element.message ?: ""} "
                                    else
                                        acc
                                }
                                ?: " "
                    } else {
                        // Cannot be null here, because isNullOrBlank returned false.
                        entry.textToRespeak!!
                    }

            val errorHandler = RespeakErrorHandler(fragment)

            fragment.userInputViewModel.sendText(
                    text = text,
                    errorHandler = errorHandler
            )

            fragment.resetSelection()
        }

    }

    class RespeakErrorHandler(private val fragment: ConversationFragment) : (Throwable) -> Unit {
        override fun invoke(it: Throwable) {
            // Falls back to fixed text when the throwable has no localized message.
            fragment.showToast(
                    message = it.localizedMessage ?: "Vocalisation failed",
                    standardToastIcon = StandardToastIcon.createDrawable(StandardToastIcon.ALERT, fragment.requireContext())
            )
        }

    }

    object ScheduledTaskCanceller : (Int) -> Unit {
        override fun invoke(actionId: Int) {
            // Cancels the task with this id in the shared TasksScheduler instance.
            TasksScheduler.instance.cancel(actionId)
        }

    }

    class ToastRunnable(private val runnable: () -> Unit) : () -> Unit {
        override fun invoke() {
            runnable()
        }

    }

    class UserInputViewModelProvider(private val fragment: ConversationFragment) : () -> UserInputViewModel {
        override fun invoke(): UserInputViewModel {
            // Services come from the registry component each time the factory runs.
            val factory = ViewModelFactory {
                with(fragment.requireActivity()) {
                    val app = application
                    val textService = ServiceRegistry.AppModule.component().textConversationService()
                    val smartCardsService = ServiceRegistry.AppModule.component().smartcardsService()
                    val responseService = ServiceRegistry.AppModule.component().responseService()
                    val settingsRepository = ServiceRegistry.AppModule.component().settingsRepository()
                    UserInputViewModel(app, textService, smartCardsService, responseService, settingsRepository)
                }
            }

            // Scoped to the fragment. The factory runs only when the fragment's store has no
            // UserInputViewModel yet, so repeated calls return the same instance.
            return ViewModelProviders.of(fragment, factory)[UserInputViewModel::class.java]
        }

    }
}
