package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentConversationBinding
import com.welvotra.sdks.smartvoicekitwidgets.animation.collapse
import com.welvotra.sdks.smartvoicekitwidgets.animation.expand
import com.welvotra.sdks.smartvoicekitwidgets.animation.rotate

@Suppress("EXPERIMENTAL_API_USAGE")
internal class FiltersTimeToggleListener(private val binding: FragmentConversationBinding) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Toggles the time filter list; the source filter list is hidden when the animation starts
        binding.ivFiltersTime.rotate(200L).r(
            if (binding.rvFiltersTime.visibility == View.GONE) {
                binding.rvFiltersTime.expand(200L)
            } else {
                binding.rvFiltersTime.collapse(200L)
            }
        ).doOnSubscribe {
            binding.rvFiltersSources.visibility = View.GONE
        }.t()
    }
}
