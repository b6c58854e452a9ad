/*
 * Hosts the history deletion fragment under the SDK toolbar. On first creation it reads the dark
 * mode setting and passes it to the new fragment, and each resume records a screen-view analytics
 * event.
 */
package com.welvotra.sdks.smartvoicekitui.screens.delete

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welvotra.sdks.smartvoicekitcommons.TncIdType
import com.welvotra.sdks.smartvoicekitcommons.analytics.Events
import com.welvotra.sdks.smartvoicekitcommons.settings.DarkModeSettings
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.HistoryDeleteActivityBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseActivity
import kotlin.LazyThreadSafetyMode

class HistoryDeleteActivity : BaseActivity() {
    companion object {
        fun createIntent(context: Context) = Intent(context, HistoryDeleteActivity::class.java)
    }

    /**
     * Inflated on first access in onCreate; NONE skips locking because the lifecycle callbacks
     * that use it run on the main thread.
     */
    private val binding: HistoryDeleteActivityBinding by lazy(LazyThreadSafetyMode.NONE) {
        HistoryDeleteActivityBinding.inflate(layoutInflater)
    }

    override fun getToolbar(): Toolbar = binding.toolbar.customToolbar
    override fun getToolbarTitle(): String = getString(R.string.historyDelete_toolbar_title)
    override fun getTitleView(): TextView = binding.toolbar.toolbarTitle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupToolbar()

        val darkMode = DarkModeSettings(applicationContext).isDarkMode()

        // With a restored state the fragment manager has already re-created the fragment, so
        // adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment, HistoryDeleteFragment.newInstance(darkMode))
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen from another one records another
        // view.
        TncIdType.Analytics.tracker().track(Events.HistoryDeleteScreen.VIEW)
    }

    /**
     * Lets a caller overwrite the toolbar title text directly on the title view.
     */
    fun setTitle(title: String) {
        getTitleView().text = title
    }
}
