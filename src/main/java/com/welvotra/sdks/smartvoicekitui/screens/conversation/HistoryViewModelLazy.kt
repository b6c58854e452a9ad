/*
 * Returns the fragment-scoped HistoryViewModel, using HistoryViewModelInitializer through
 * ViewModelFactory only when the fragment's store has no instance yet.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import androidx.lifecycle.ViewModelProviders
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory

@Suppress("EXPERIMENTAL_API_USAGE")
internal class HistoryViewModelLazy(private val fragment: ConversationFragment) :
    () -> HistoryViewModel {
    override fun invoke() =
        ViewModelProviders.of(fragment, ViewModelFactory(HistoryViewModelInitializer(fragment)))
            .get(HistoryViewModel::class.java)

}
