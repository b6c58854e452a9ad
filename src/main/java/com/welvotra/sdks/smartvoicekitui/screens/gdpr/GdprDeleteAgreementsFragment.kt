package com.welvotra.sdks.smartvoicekitui.screens.gdpr

import android.os.Bundle
import android.view.View
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment

/**
 * Below the agreement lists: opens the screens that delete the whole history or the user's
 * profile, stacked by GdprActivity.
 */
class GdprDeleteAgreementsFragment : BaseFragment(R.layout.fragment_gdpr_delete_agreements) {

    override fun releaseUi() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity() as GdprActivity
        view.findViewById<View>(R.id.delete_history_button).setOnClickListener { activity.showDeleteAllHistory() }
        view.findViewById<View>(R.id.delete_profile_button).setOnClickListener { activity.showDeleteProfile() }
    }

    companion object {
        fun newInstance() = GdprDeleteAgreementsFragment()
    }
}
