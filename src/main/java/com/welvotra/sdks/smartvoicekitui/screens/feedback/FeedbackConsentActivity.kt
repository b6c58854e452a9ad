/*
 * Shows the feedback consent screen inside FeedbackConsentFragment. The intent from createIntent
 * carries no extras. onCreate reports a FeedbackConsentScreen event, sets the layout and toolbar,
 * then adds the fragment only on first creation.
 */
package com.welvotra.sdks.smartvoicekitui.screens.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welvotra.sdks.smartvoicekitcommons.analytics.Analytics
import com.welvotra.sdks.smartvoicekitcommons.events.AnalyticsEvent
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.FeedbackConsentBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseActivity
import kotlin.LazyThreadSafetyMode

class FeedbackConsentActivity : BaseActivity() {

    private val binding: FeedbackConsentBinding by lazy(mode = LazyThreadSafetyMode.NONE) {
        FeedbackConsentBinding.inflate(layoutInflater)
    }

    override fun getToolbar(): Toolbar = binding.toolbar.customToolbar

    override fun getToolbarTitle(): String = getString(R.string.acceptance_feedback_toolbar_title)

    override fun getTitleView(): TextView = binding.toolbar.toolbarTitle

    companion object Launcher {

        /**
         * No extras are passed, and the fragment is built without arguments.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, FeedbackConsentActivity::class.java)
        }
    }

    /**
     * The event is tracked here rather than in onResume, so it fires once per creation, recreation
     * included, not on every return to the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Report the feedback consent screen event
        Analytics.getInstance().track(AnalyticsEvent.FeedbackConsentScreen)

        setContentView(binding.root)
        setupToolbar()

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment, FeedbackConsentFragment.newInstance())
                .commit()
        }
    }
}
