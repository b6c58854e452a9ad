package com.welvotra.sdks.smartvoicekitui.screens.feedback

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.isConnectedToActiveNetwork
import com.welvotra.sdks.smartvoicekitcommons.rx.ConsentResultEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.EventBus
import com.welvotra.sdks.smartvoicekitcommons.rx.disposedBy
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentFeedbackConsentBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.FragmentViewBindingHelper
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitwidgets.StandardToast
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class FeedbackConsentFragment : BaseFragment(R.layout.fragment_feedback_consent) {

    private val bindingDelegate = FragmentViewBindingHelper.viewBinding(this, FragmentFeedbackConsentBinding::bind)
    private val binding by bindingDelegate

    /** Fragment-specific properties **/
    private val feedbackConsentViewModel by lazy {
        // Scoped to the activity, not the fragment, so other fragments of the same activity share
        // this ViewModel and it outlives configuration changes. The factory runs only when no
        // instance exists yet.
        ViewModelProviders.of(requireActivity(), ViewModelFactory {
            FeedbackConsentViewModel(activity!!.application, ServiceRegistry.AppModule.tncService())
        }).get(FeedbackConsentViewModel::class.java)
    }

    // ---- Fragment lifecycle methods ------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        setupUi()
    }

    override fun releaseUi() {
        // The acceptance subscription is released through autoDisposable.
        ExhaustiveWhenHandler.doNothing()
    }
    // --------------------------------------------------------------------------------------------

    private fun setupUi() {
        // The action badge is shown only for the ORANGE skin.
        binding.containerActionBadge.setVisibility(when (SdkConfig.skin) {
            Skin.ORANGE -> View.VISIBLE
            else -> View.GONE
        })

        binding.linkTv.setOnClickListener {
            // If no handler is configured, tapping the link does nothing.
            SdkConfig.feedbackLinkHandler?.invoke(it.context)
        }

        binding.feedbackInfoIcon.setOnClickListener {
            SdkConfig.feedbackLinkHandler?.invoke(it.context)
        }

        binding.stickyContainer.positiveButtonClickCallback = {
            // Focus on child views is blocked while acceptance is pending. Only the error path
            // below restores it.
            binding.root.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

            // When offline, no request is made and only the toast is shown.
            if (requireContext().isConnectedToActiveNetwork()) {
                val consentAcceptanceDisposable = feedbackConsentViewModel.acceptFeedbackConsent()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { binding.loadingIndicator.setVisibility(View.VISIBLE) }
                    .doFinally { binding.loadingIndicator.setVisibility(View.GONE) }
                    .subscribe(
                        {
                            // The activity is finished before the event is published, so
                            // subscribers get the accepted result after the screen has started
                            // closing. If the fragment is already detached, only the event is
                            // sent.
                            activity?.finish()
                            EventBus.publish(ConsentResultEvent(true))
                        },
                        {
                            StandardToast
                                .make(
                                    binding.scrollview,
                                    getString(R.string.feedback_consent_acceptance_error),
                                    icon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, requireContext())
                                )
                                .show()

                            // Lets the user retry after a failed acceptance.
                            binding.root.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                        }
                    )
                // Ties the request to the fragment's lifecycle. doFinally also runs on disposal,
                // so the loading indicator is hidden even if the request is cut short.
                consentAcceptanceDisposable.disposedBy(autoDisposable)
            } else {
                StandardToast
                    .make(
                        binding.scrollview,
                        getString(R.string.feedback_consent_not_available_in_offline_mode),
                        icon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, requireContext())
                    )
                    .show()
            }
        }

        binding.stickyContainer.negativeButtonClickCallback = {
            // Declining only records analytics; no ConsentResultEvent is published.
            TncIdType.Analytics.instance().track(AnalyticsEvents.FeedbackConsentDeclined)
            activity?.finish()
        }
    }

    companion object {
        fun newInstance(): FeedbackConsentFragment {
            val args = Bundle()
            return FeedbackConsentFragment().apply { arguments = args }
        }
    }
}
