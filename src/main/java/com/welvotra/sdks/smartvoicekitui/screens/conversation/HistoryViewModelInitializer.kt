/*
 * Builds a new HistoryViewModel from the fragment's application and four AppModule dependencies:
 * history, terms, devices and settings. It requires the fragment to be attached to an activity.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitui.di.AppModule

@Suppress("EXPERIMENTAL_API_USAGE")
internal class HistoryViewModelInitializer(private val fragment: ConversationFragment) :
    () -> HistoryViewModel {
    override fun invoke() = HistoryViewModel(
        fragment.requireActivity().application,
        AppModule.historyService(),
        AppModule.tncService(),
        AppModule.devicesService(),
        AppModule.settingsRepository()
    )

}
