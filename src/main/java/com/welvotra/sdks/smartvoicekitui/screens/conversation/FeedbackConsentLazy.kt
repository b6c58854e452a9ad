/*
 * Returns the FeedbackConsentViewModel scoped to the fragment, using FeedbackConsentInitializer
 * through ViewModelFactory as the creator. ViewModelProviders returns an existing instance from
 * the fragment's store when one exists, so the initializer runs only when none is stored yet.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import androidx.lifecycle.ViewModelProviders
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitui.screens.feedback.FeedbackConsentViewModel

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FeedbackConsentLazy(private val fragment: ConversationFragment) :
    () -> FeedbackConsentViewModel {
    override fun invoke() =
        ViewModelProviders.of(fragment, ViewModelFactory(FeedbackConsentInitializer(fragment)))
            .get(FeedbackConsentViewModel::class.java)

}
