/*
 * Shows the user's agreements as a checkable list and writes each toggle straight back through
 * UserAgreement. Loading goes through a GdprViewModel scoped to the host activity and starts when
 * the view is created. One callback object takes the results of both loading and setting: a loaded
 * list fills the adapter, an empty list or a failed set becomes an error toast in GdprActivity,
 * and a failed load is only logged.
 */
package com.welvotra.sdks.smartvoicekitui.screens.gdpr

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvotra.sdks.smartvoicekitcommons.data.model.tnc.UserAgreementListItem
import com.welvotra.sdks.smartvoicekitcommons.logging.Logger
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentGdprAgreementsBinding
import com.welvotra.sdks.smartvoicekitui.gdpr.UserAgreement
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.viewBinding
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory

class GdprAgreementsFragment : BaseFragment(R.layout.fragment_gdpr_agreements) {

    private val binding by viewBinding(FragmentGdprAgreementsBinding::bind)

    private val agreementsAdapter = GdprAgreementsAdapter()

    // The view model is scoped to the hosting activity
    private val gdprViewModel: GdprViewModel by lazy {
        // Must first be read while the fragment is attached; otherwise activity is null and the !!
        // throws.
        activity?.let {
            ViewModelProviders.of(it, ViewModelFactory { GdprViewModel() }).get(GdprViewModel::class.java)
        }!!
    }

    private val agreementListener = object : UserAgreement.AgreementsCallback {

        override fun onAgreementsLoaded(agreementsList: MutableList<UserAgreementListItem>) {
            agreementsAdapter.setItems(agreementsList)

            // The adapter is still given the empty list, clearing old rows, before the error
            // shows; the hard cast means this path requires a GdprActivity host.
            if (agreementsList.isEmpty()) {
                (activity as GdprActivity).showError(getString(R.string.gdpr_empty_agreements_list))
            }
        }

        override fun onSetFailed(error: Throwable) {
            // Failures whose Throwable has no message are dropped without any toast.
            error.message?.let { (activity as? GdprActivity)?.showError(it) }
        }

        override fun onLoadFailed(error: Throwable) {
            Logger.log(error)
        }

        override fun onSetCompleted() {
            // not-in-used
        }
    }

    companion object {
        fun newInstance() = GdprAgreementsFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
    }

    /**
     * Nothing to release, since the binding and adapter are owned by delegates and fields.
     */
    override fun releaseUi() {
        ExhaustiveWhenHandler.doNothing()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs before onActivityCreated, so loading may finish before
        // setupRecyclerView attaches the adapter; the adapter is a field, so items it already
        // holds are shown once it is attached.
        gdprViewModel.loadAgreements(agreementListener)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        binding.gdprAgreementsRv.layoutManager = layoutManager

        // Each toggle passes the same listener, so a failed write reaches onSetFailed and a
        // successful write is ignored.
        agreementsAdapter.setOnCheckedChange { id, isAgreed ->
            UserAgreement.setAgreement(id, isAgreed, agreementListener)
        }
        binding.gdprAgreementsRv.adapter = agreementsAdapter
    }
}
