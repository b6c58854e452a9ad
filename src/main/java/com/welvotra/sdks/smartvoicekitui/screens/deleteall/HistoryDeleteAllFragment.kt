/*
 * Shows the delete-all-history confirmation footer and acts on its buttons. When the device is
 * online, the confirm button asks HistoryDeleteViewModel to delete all history, posts a success
 * message on the EventBus and finishes the activity with RESULT_OK. When offline it shows an error
 * toast and the screen stays open. The cancel button only finishes the activity. While the view
 * model's loading flag is true, a spinner is shown and the footer is disabled and dimmed.
 */
package com.welvotra.sdks.smartvoicekitui.screens.deleteall

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.Events
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.contextColor
import com.welvotra.sdks.smartvoicekitcommons.extensions.isOnline
import com.welvotra.sdks.smartvoicekitcommons.rx.EventBus
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.rx.ShowMessageEvent
import com.welvotra.sdks.smartvoicekitcommons.rx.addTo
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitcommons.utils.ThemeHelper
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.ServiceRegistry
import com.welvotra.sdks.smartvoicekitui.SmartVoiceKitUi
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentDeleteAllBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.screens.delete.HistoryDeleteViewModel
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.viewBinding
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitwidgets.StandardToast
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon

class HistoryDeleteAllFragment : BaseFragment(R.layout.fragment_delete_all) {

    companion object {
        /**
         * Arguments are an empty bundle; this fragment reads no arguments in the shown code.
         */
        fun newInstance(): HistoryDeleteAllFragment =
            HistoryDeleteAllFragment().apply {
                arguments = Bundle()
            }
    }

    /**
     * ViewModelProviders calls the factory only when no HistoryDeleteViewModel is stored for this
     * fragment yet, so the services are looked up once per view model and the instance survives
     * configuration changes.
     */
    private val historyDeleteViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory {
            HistoryDeleteViewModel(
                requireActivity().application,
                ServiceRegistry.AppModule.historyService(),
                ServiceRegistry.AppModule.tncService(),
                ServiceRegistry.AppModule.devicesService(),
                ServiceRegistry.AppModule.settingsRepository()
            )
        }).get(HistoryDeleteViewModel::class.java)
    }

    /**
     * Bound from the view inflated by BaseFragment, so it is usable only between onViewCreated and
     * view destruction.
     */
    private val binding by viewBinding(FragmentDeleteAllBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The SDK theme is applied to the context's theme before inflation so the layout resolves
        // its attributes against it; true lets it override attributes already set.
        this.context?.theme?.applyStyle(SmartVoiceKitUi.themeResId, true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun releaseUi() {
        // The footer callbacks and the subscription need no manual release here; the subscription
        // is added to autoDisposable.
        ExhaustiveWhenHandler.doNothing()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tracked in onViewCreated, so a re-created view, as after rotation, records another view
        // event.
        TncIdType.Analytics.tracker().track(Events.HistoryDeleteAllScreen.VIEW)

        setupUi()
        observeLoading()
    }

    private fun setupUi() {
        with(binding.footer) {
            // The ORANGE skin uses a fixed dark footer and a white negative button in both dark
            // and light mode; every other skin takes the footer color from a resource.
            when (SdkConfig.AppSettings.skin) {
                Skin.ORANGE -> {
                    val isDarkMode = ThemeHelper.getInstance(requireContext().applicationContext).isDarkModeEnabled()
                    if (isDarkMode) {
                        setBackgroundColor(Color.parseColor("#161616"))
                        confirmationButtonsGroup.negativeButton.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                        confirmationButtonsGroup.negativeButton.setTextColor(Color.WHITE)
                    } else if (!isDarkMode) {
                        setBackgroundColor(Color.parseColor("#161616"))
                        confirmationButtonsGroup.negativeButton.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                        confirmationButtonsGroup.negativeButton.setTextColor(Color.WHITE)
                    }
                }
                else -> {
                    footerBackground =
                        requireContext().contextColor(
                            variableName = R.color.svk_confirmation_buttons_group_background_color
                        )
                }
            }
            // Confirm is checked for connectivity first; the view model is never called while
            // offline.
            positiveButtonClickCallback = {

                if (requireContext().isOnline()) {
                    // Deleted here, as the host may open this screen with no conversation screen to show the message
                    historyDeleteViewModel.deleteAllHistory()
                    EventBus.post(
                        ShowMessageEvent(
                            getString(R.string.historyDeleteAll_delete_success_message)
                        )
                    )
                    // The activity finishes with RESULT_OK before the deletion has come back, so
                    // callers cannot assume the history is already gone.
                    setResultAndFinish()
                } else {
                    // The error toast is anchored to the scroll view, and the activity stays open
                    // so the user can retry or cancel.
                    StandardToast.make(
                        rootView = binding.scrollview,
                        text = getString(R.string.deletion_not_available_in_offline_mode),
                        icon = StandardToastIcon.createDrawable(
                            icon = StandardToastIcon.ERROR,
                            context = requireContext()
                        )
                    ).show()
                }
            }
            // Finishes without calling setResult, so the caller gets the default canceled result
            // rather than RESULT_OK.
            negativeButtonClickCallback = {
                finishActivity()
            }
        }
    }

    private fun observeLoading() {
        // Each emission is handled on the main thread because it changes views, and the
        // subscription is disposed through autoDisposable.
        historyDeleteViewModel.loadingSubject
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.mainThread())
            .subscribe {
                binding.loadingIndicator.visibility = if (it) View.VISIBLE else View.GONE
                binding.footer.apply {
                    // A disabled footer keeps the buttons from starting a second deletion while
                    // one is running.
                    isEnabled = !it
                    // Alpha follows the isEnabled value just set: loading true gives 0.6, loading
                    // false gives 1.
                    alpha = when (isEnabled) {
                        true -> 1f
                        false -> 0.6f
                    }
                }
            }.addTo(autoDisposable)
    }

    private fun setResultAndFinish() {
        // If the fragment is already detached, activity is null and neither the result nor the
        // finish happens.
        activity?.apply {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    private fun finishActivity() {
        // Same null guard as setResultAndFinish, but no result is set.
        activity?.apply {
            finish()
        }
    }
}
