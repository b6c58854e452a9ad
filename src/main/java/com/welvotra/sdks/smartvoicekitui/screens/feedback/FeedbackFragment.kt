/*
 * Shows a feedback screen where the user picks one vote type from a list for a conversation entry
 * and either submits it or closes the screen. The entry comes in as JSON in the fragment arguments
 * and seeds the view model's voteType stream. Tapping a list row pushes the choice into voteType,
 * and a subscription then writes it back to the adapter as the selected row. The loading,
 * errorMessage and finishActivity streams drive the footer state, the list state, the error toast
 * and closing the activity. All subscriptions are added to autoDisposable.
 */
package com.welvotra.sdks.smartvoicekitui.screens.feedback

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.AppSettings
import com.welvotra.sdks.smartvoicekitcommons.analytics.AnalyticsEvents
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.dp
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveFont
import com.welvotra.sdks.smartvoicekitcommons.extensions.setMargins
import com.welvotra.sdks.smartvoicekitcommons.rx.RxSchedulers
import com.welvotra.sdks.smartvoicekitcommons.rx.addTo
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.utils.ExhaustiveWhenHandler
import com.welvotra.sdks.smartvoicekitui.Colors
import com.welvotra.sdks.smartvoicekitui.LayoutResources
import com.welvotra.sdks.smartvoicekitui.StringResources
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentFeedbackBinding
import com.welvotra.sdks.smartvoicekitui.di.AppModule
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.viewBinding
import com.welvotra.sdks.smartvoicekitui.viewmodel.ViewModelFactory
import com.welvotra.sdks.smartvoicekitwidgets.StandardToast
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon
import io.reactivex.rxkotlin.Observables

class FeedbackFragment : BaseFragment(LayoutResources.fragment_feedback) {

    private val binding by viewBinding(FragmentFeedbackBinding::bind)
    /**
     * Created on first use, so requireActivity() is only called once the fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(
            this,
            ViewModelFactory { FeedbackViewModel(requireActivity().application, AppModule.feedbackService()) }
        ).get(FeedbackViewModel::class.java)
    }
    /**
     * Does not mark the row itself; the selection comes back through the voteType subscription in
     * subscribeToViewModel.
     */
    private val adapter = FeedbackAdapter().apply {
        onFeedbackSelected = {
            viewModel.voteType.onNext(it)
        }
    }

    companion object {
        fun newInstance(args: Bundle): FeedbackFragment {
            return FeedbackFragment().apply {
                arguments = args
            }
        }
    }

    override fun releaseUi() {
        ExhaustiveWhenHandler.noOp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this argument nothing is pushed to voteType, so the footer's combineLatest stays
        // silent until the user picks a row.
        arguments?.getString("FEEDBACK_ENTRY_EXTRA")?.let {
            val entry = Gson().fromJson(it, ConversationEntry::class.java)
            viewModel.setConversationEntry(entry)
            // An entry with a null vote starts as Feedback.NONE, so the stream always gets a
            // non-null seed.
            viewModel.voteType.onNext(entry.vote ?: Feedback.NONE)
        }

        setupUi()
        subscribeToViewModel()
    }

    private fun subscribeToViewModel() {
        // Items are set before the subscriptions start, so the first selectedItem update refreshes
        // a list that is already filled.
        adapter.items = viewModel.feedbackItems()

        Observables.combineLatest(
            viewModel.voteType,
            viewModel.loading
        )
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe { (_, isLoading) ->
                binding.footer.apply {
                    // The vote value is ignored and only loading counts. combineLatest waits until
                    // both streams have emitted once before it runs this.
                    isEnabled = !isLoading
                    // Reads isEnabled, so it must stay after the line above. For example, loading
                    // true gives isEnabled false and alpha 0.6.
                    alpha = if (isEnabled) 1f else 0.6f
                }
            }
            .addTo(autoDisposable)

        viewModel.voteType
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe {
                adapter.selectedItem = it
                // Redraws every row, so the old selection is cleared as well as the new one
                // marked.
                adapter.notifyDataSetChanged()
            }
            .addTo(autoDisposable)

        viewModel.loading
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe { isLoading ->
                binding.loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE

                binding.rvFeedback.apply {
                    alpha = if (isLoading) 0.6f else 1f
                    // Dims the list and stops clicks on the RecyclerView itself while a request
                    // runs.
                    isClickable = !isLoading
                }
            }
            .addTo(autoDisposable)

        viewModel.errorMessage
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe {
                // The emitted value is not used; the same error string is always shown.
                showToast(
                    message = getString(StringResources.feedback_sent_error),
                    icon = StandardToastIcon.createDrawable(StandardToastIcon.ALERT, requireContext())
                )
            }
            .addTo(autoDisposable)

        viewModel.finishActivity
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.main())
            .subscribe {
                // A false emission leaves the screen open.
                if (it) {
                    activity?.finish()
                }
            }
            .addTo(autoDisposable)
    }

    private fun closeFeedback() {
        // Closing the screen logs its own event and does not call the view model.
        Analytics.getInstance().track(AnalyticsEvents.AUDIO_FEEDBACK)
        requireActivity().finish()
    }

    private fun submitFeedback() {
        // The event is tracked before the request is sent, so it is logged even if sending fails.
        // A vote of NONE or any unlisted value falls to else and tracks nothing.
        when (viewModel.voteType.value) {
            Feedback.SPEECH_VOCALISED_WRONGLY,
            Feedback.SPEECH_MISUNDERSTOOD_RIGHT_SKILL_INVOKED,
            Feedback.SPEECH_MISUNDERSTOOD,
            Feedback.SPEECH_MISUNDERSTOOD_WRONG_SKILL_INVOKED,
            Feedback.UNINTENDED_ACTIVATION -> Analytics.getInstance().track(AnalyticsEvents.VOICE_NOT_RECOGNISED_FEEDBACK)

            Feedback.SPEECH_UNDERSTOOD_WRONG_SKILL_INVOKED,
            Feedback.WRONG_SKILL_INVOKED -> Analytics.getInstance().track(AnalyticsEvents.WRONG_SKILL_INVOKED_FEEDBACK)

            else -> {
                // Do nothing
            }
        }

        viewModel.submitFeedback()
    }

    private fun setupUi() {
        with(binding) {
            // Skin changes run before the list gets its layout manager and adapter, which are set
            // the same way for every skin.
            when (AppSettings.skin) {
                Skin.MAGENTA, Skin.MAGENTATV -> {
                    title.apply {
                        gravity = Gravity.CENTER
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                        textSize = 18f
                        typeface = requireContext().resolveFont(fontAttr = Colors.svk_font)
                    }

                    rvFeedback.apply {
                        // Adds 32 dp above the list, below the centred title.
                        setMargins(top = dp(32))
                    }
                }
                Skin.ORANGE -> ExhaustiveWhenHandler.noOp()
                else -> {
                    // No config needed, use defaults
                }
            }

            rvFeedback.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = this@FeedbackFragment.adapter
            }

            footer.apply {
                positiveButtonClickCallback = {
                    submitFeedback()
                }
                negativeButtonClickCallback = {
                    closeFeedback()
                }
            }
        }
    }

    /**
     * The toast is attached to containerBody; subtitle defaults to null and no caller here passes
     * one.
     */
    private fun showToast(message: String, icon: Drawable? = null, subtitle: String? = null) {
        StandardToast.make(binding.containerBody, message, subtitle, icon).show()
    }
}
