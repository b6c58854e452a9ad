/*
 * Builds a new FeedbackConsentViewModel from the fragment's application and the terms service from
 * AppModule. Because it uses requireActivity, it throws if run while the fragment is not attached
 * to an activity.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitui.di.AppModule
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackConsentViewModel

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FeedbackConsentInitializer(
    private val fragment: ConversationFragment
) : () -> FeedbackConsentViewModel {
    override fun invoke() = FeedbackConsentViewModel(
        fragment.requireActivity().application,
        AppModule.tncService()
    )

}
