/*
 * Confirms and carries out deletion of the user's profile. Once the view exists, setupUi styles
 * the footer by skin and wires its buttons. The positive button asks the activity-scoped view
 * model to delete the profile, and the negative button pops the back stack. On success the
 * external auth session is stopped and cleared, then the host activity finishes with RESULT_OK. On
 * failure an error toast appears over the scroll view.
 */
package com.welvotra.sdks.smartvoicekitui.screens.gdpr.deleteprofile

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.dp
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitcommons.utils.ThemeHelper
import com.welvotra.sdks.smartvoicekitcore.config.AppConfig
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentDeleteUserProfileBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.viewBinding
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitwidgets.StandardToast
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon

internal class DeleteUserProfileFragment :
    BaseFragment(contentLayoutId = R.layout.fragment_delete_user_profile) {

    private val binding by viewBinding(FragmentDeleteUserProfileBinding::bind)

    /**
     * The view model is scoped to the host activity, so fragments of that activity share one
     * instance. It is created lazily on first use, which here is the positive button click, and
     * activity!! throws if the fragment is detached at that moment.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(
            activity!!,
            ViewModelFactory { DeleteUserProfileViewModel() }
        ).get(DeleteUserProfileViewModel::class.java)
    }

    /**
     * Handles navigation back from the current fragment.
     */
    private fun navigateBack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * Handles action delete error.
     */
    private fun showDeleteError() {
        // The toast is anchored to the scroll view, so it relies on the binding and therefore on
        // the fragment's view still existing when the delete fails.
        StandardToast.make(
            rootView = binding.scrollview,
            text = getString(R.string.historyDelete_delete_failed_message),
            icon = StandardToastIcon.createDrawable(
                icon = StandardToastIcon.ERROR,
                context = requireContext()
            )
        ).show()
    }

    /**
     * Handle action delete success.
     */
    private fun finishWithResult() {
        // Logout user and clear all stored info
        AppConfig.getExternalAuthService()?.stopSession()
        // Both calls are skipped when no external auth service is set, and the session is stopped
        // before it is cleared.
        AppConfig.getExternalAuthService()?.clearSession()

        // Set result and close activity, which will close all fragments
        activity?.let {
            // The caller receives RESULT_OK with an empty Intent that carries no extras.
            it.setResult(Activity.RESULT_OK, Intent())
            it.finish()
        }
    }

    /**
     * Sets up the UI elements of the current fragment.
     */
    private fun setupUi() {

        // Any skin without its own branch keeps the layout's own padding and button colors.
        when (SdkConfig.skin) {
            Skin.MAGENTA, Skin.MAGENTATV -> {
                binding.root.setPadding(
                    24.dp, 24.dp, 24.dp, 24.dp
                )
            }
            Skin.ORANGE -> {
                binding.containerFooter.run {

                    // In dark mode the negative button gets a white tint and white text; otherwise
                    // both are black.
                    if (ThemeHelper.getInstance(requireContext().applicationContext).isDarkModeEnabled()) {
                        confirmationButtonsGroup.negativeButton.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
                        confirmationButtonsGroup.negativeButton.setTextColor(Color.WHITE)
                    } else {
                        confirmationButtonsGroup.negativeButton.backgroundTintList = ColorStateList.valueOf(Color.BLACK)
                        confirmationButtonsGroup.negativeButton.setTextColor(Color.BLACK)
                    }
                }
            }
            else -> {}
        }

        binding.containerFooter.run {

            // The first lambda runs when the delete succeeds and the second when it fails.
            positiveButtonClickCallback = {
                viewModel.deleteProfile(
                    {
                        finishWithResult()
                    },
                    {
                        showDeleteError()
                    })
            }

            negativeButtonClickCallback = {
                navigateBack()
            }
        }
    }

    override fun releaseUi() {
        ExhaustiveWhenHandler.doNothing()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUi runs only once the view has been created, because the binding reads its views
        // from it.
        setupUi()
    }

    companion object {
        fun newInstance(): DeleteUserProfileFragment {
            return DeleteUserProfileFragment()
        }
    }
}
