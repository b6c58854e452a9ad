/*
 * Toggles the filter-sources list on click. The source icon fades out over 200 ms, then the list
 * expands if it is gone or collapses otherwise, and when that completes the icon is shown and
 * faded back in. The time filters list is hidden as soon as the chain is subscribed.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentConversationBinding
import com.welvotra.sdks.smartvoicekitwidgets.animations.collapse
import com.welvotra.sdks.smartvoicekitwidgets.animations.expand
import com.welvotra.sdks.smartvoicekitwidgets.animations.fadeOut

internal class FilterToggleClickListener(
    private val binding: FragmentConversationBinding
) : View.OnClickListener {
    override fun onClick(view: View) {
        binding.ivFiltersSource
            .fadeOut(200)
            .andThen(
                if (binding.rvFiltersSources.visibility == View.GONE) {
                    binding.rvFiltersSources.expand(200)
                } else {
                    binding.rvFiltersSources.collapse(200)
                }
            )
            .doOnComplete {
                binding.ivFiltersSource.visibility = View.VISIBLE
                binding.ivFiltersSource.animate().alpha(1f).setDuration(200).start()
            }
            .doOnSubscribe {
                binding.rvFiltersTime.visibility = View.GONE
            }
            .subscribe()
    }
}
