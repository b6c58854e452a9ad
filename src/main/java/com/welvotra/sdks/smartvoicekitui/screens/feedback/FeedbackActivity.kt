/*
 * Hosts the feedback screen for one conversation entry and the vote given on it. createIntent
 * turns a ConversationEntry and a Feedback into JSON strings stored under two extra keys. onCreate
 * sets the layout, sets up the toolbar through the BaseActivity hooks, and on first creation hands
 * the launching intent's whole extras bundle to FeedbackFragment. Every onResume reports a
 * FeedbackScreen analytics event.
 */
package com.welvotra.sdks.smartvoicekitui.screens.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.enums.Feedback
import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.FeedbackBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseActivity
import kotlin.LazyThreadSafetyMode

class FeedbackActivity : BaseActivity() {

    /**
     * Inflated on first access, which happens in onCreate; NONE skips locking because only the
     * main thread touches views.
     */
    private val binding: FeedbackBinding by lazy(mode = LazyThreadSafetyMode.NONE) {
        FeedbackBinding.inflate(layoutInflater)
    }

    override fun getToolbar(): Toolbar = binding.toolbar.customToolbar

    override fun getToolbarTitle(): String = getString(R.string.feedback_toolbar_title)

    override fun getTitleView(): TextView = binding.toolbar.toolbarTitle

    companion object Launcher {

        fun createIntent(context: Context,
                         conversationEntry: ConversationEntry,
                         feedback: Feedback): Intent {
            // Both values travel as JSON strings, not Parcelables, so any reader of these extras
            // needs the same two keys and must parse them back with the matching types.
            val entryJson = Gson().toJson(conversationEntry, ConversationEntry::class.java)
            val feedbackJson = Gson().toJson(feedback, Feedback::class.java)

            return Intent(context, FeedbackActivity::class.java).apply {
                putExtra("FEEDBACK_ENTRY_EXTRA", entryJson)
                putExtra("FEEDBACK_VOTE_TYPE_EXTRA", feedbackJson)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setupToolbar, since the toolbar hooks return views from
        // this binding.
        setContentView(binding.root)
        setupToolbar()

        // code below ensures that the Fragment is not created multiple times
        if (savedInstanceState == null) {

            // pass the intent extras on to the fragment
            intent.extras?.let {
                // This runs only when the intent carries extras; with null extras no fragment is
                // placed and the container stays empty.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment, FeedbackFragment.newInstance(it))
                    .commit()
            }
        }
    }

    /**
     * Resume is called every time the activity is shown. Here the feedback screen event is reported
     */
    override fun onResume() {
        super.onResume()
        // Because this runs in onResume, coming back from another screen or after a rotation
        // reports the event again.
        Analytics.getInstance().track(AnalyticsEvent.FeedbackScreen)
    }
}
