/*
 * Returns the FilterViewModel scoped to the fragment, using FilterViewModelInitializer through
 * ViewModelFactory. An instance already in the fragment's store is reused, so creation happens
 * only on the first request.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import androidx.lifecycle.ViewModelProviders
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitui.screens.conversation.filters.FilterViewModel

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FilterViewModelLazy(private val fragment: ConversationFragment) :
    () -> FilterViewModel {
    override fun invoke() =
        ViewModelProviders.of(fragment, ViewModelFactory(FilterViewModelInitializer(fragment)))
            .get(FilterViewModel::class.java)

}
