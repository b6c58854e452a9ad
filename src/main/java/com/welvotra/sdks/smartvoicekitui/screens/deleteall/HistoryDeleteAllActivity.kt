/*
 * Hosts the delete-all-history fragment under the SDK toolbar with its own title. Unlike the
 * single-delete screen it passes no arguments to the fragment and tracks no analytics itself,
 * because the fragment records its own view event.
 */
package com.welvotra.sdks.smartvoicekitui.screens.deleteall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.HistoryDeleteAllActivityBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseActivity
import kotlin.LazyThreadSafetyMode

class HistoryDeleteAllActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, HistoryDeleteAllActivity::class.java)
    }

    /**
     * Built lazily on first use in onCreate, just before setContentView needs its root view.
     */
    private val binding: HistoryDeleteAllActivityBinding by lazy(LazyThreadSafetyMode.NONE) {
        HistoryDeleteAllActivityBinding.inflate(layoutInflater)
    }

    override fun getToolbar(): Toolbar = binding.toolbar.customToolbar
    override fun getToolbarTitle(): String =
        getString(R.string.historyDeleteAll_toolbar_title)
    override fun getTitleView(): TextView = binding.toolbar.toolbarTitle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupToolbar()

        // Skipped on recreation because the fragment manager restores the existing fragment into
        // R.id.fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment, HistoryDeleteAllFragment.newInstance())
                .commit()
        }
    }

    public override fun onResume() {
        super.onResume()
    }
}
