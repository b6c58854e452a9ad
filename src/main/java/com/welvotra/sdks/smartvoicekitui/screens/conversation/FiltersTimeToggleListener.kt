/*
 * Click handler for the time filter header that chains the icon rotation before the list
 * animation, all over 200 ms steps. Each click starts a new subscription on the resulting chain.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentConversationBinding
import com.welvotra.sdks.smartvoicekitwidgets.animations.collapse
import com.welvotra.sdks.smartvoicekitwidgets.animations.expand
import com.welvotra.sdks.smartvoicekitwidgets.animations.rotate

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FiltersTimeToggleListener(private val binding: FragmentConversationBinding) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Toggles the time filter list; the source filter list is hidden when the animation starts
        binding.ivFiltersTime.rotate(200L).andThen(
            if (binding.rvFiltersTime.visibility == View.GONE) {
                binding.rvFiltersTime.expand(200L)
            } else {
                binding.rvFiltersTime.collapse(200L)
            }
        ).doOnSubscribe {
            binding.rvFiltersSources.visibility = View.GONE
        }.subscribe()
    }
}
