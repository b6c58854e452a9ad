/*
 * Builds a new FilterViewModel from the fragment's application and the devices service from
 * AppModule. Because it uses requireActivity, the fragment must be attached to an activity when
 * this runs.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import com.welvotra.sdks.smartvoicekitui.di.AppModule
import com.welvotra.sdks.smartvoicekitui.screens.conversation.filters.FilterViewModel

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FilterViewModelInitializer(
    private val fragment: ConversationFragment
) : () -> FilterViewModel {
    override fun invoke() = FilterViewModel(
        fragment.requireActivity().application,
        AppModule.devicesService()
    )

}
