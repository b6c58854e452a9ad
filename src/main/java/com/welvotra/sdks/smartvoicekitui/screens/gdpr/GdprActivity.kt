/*
 * Hosts the GDPR settings screen. On first creation it places an agreements list and a
 * delete-agreements panel into two fixed containers, and it gives BaseActivity the toolbar, title
 * view and title text. Child fragments call back into this activity to stack the delete-history or
 * delete-profile screens over the content and to show error toasts, so they must be hosted here.
 */
package com.welvotra.sdks.smartvoicekitui.screens.gdpr

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.ActivityGdprBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseActivity
import com.welvotra.sdks.smartvoicekitui.screens.deleteall.HistoryDeleteAllFragment
import com.welvotra.sdks.smartvoicekitui.screens.gdpr.deleteprofile.DeleteUserProfileFragment
import com.welvotra.sdks.smartvoicekitwidgets.StandardToast
import com.welvotra.sdks.smartvoicekitwidgets.StandardToastIcon

class GdprActivity : BaseActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivityGdprBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupToolbar()

        // Runs only on a fresh start, because after recreation the fragment manager restores these
        // fragments itself; replacing them again would reset their state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.agreements_fragment, GdprAgreementsFragment.newInstance())
                replace(R.id.delete_agreements_fragment, GdprDeleteAgreementsFragment.newInstance())
                commit()
            }
        }
    }

    override fun getToolbar(): Toolbar = binding.toolbar.customToolbar

    override fun getToolbarTitle(): String = getString(R.string.gdpr_toolbar_title)

    override fun getTitleView(): TextView = binding.toolbar.toolbarTitle

    fun showDeleteAllHistory() {
        supportFragmentManager.beginTransaction().apply {
            // Uses add rather than replace, so the GDPR fragments stay underneath, and
            // addToBackStack lets Back pop just this overlay.
            add(R.id.gdpr_container, HistoryDeleteAllFragment.newInstance())
            addToBackStack(null)
            commit()
        }
    }

    fun showDeleteProfile() {
        supportFragmentManager.beginTransaction().apply {
            add(R.id.gdpr_container, DeleteUserProfileFragment.newInstance())
            addToBackStack(null)
            commit()
        }
    }

    /**
     * The toast is anchored to the shared container, so it appears over whichever fragment is on
     * top.
     */
    fun showError(message: String) {
        StandardToast
            .make(
                binding.gdprContainer,
                message,
                icon = StandardToastIcon.createDrawable(StandardToastIcon.ERROR, applicationContext)
            )
            .show()
    }
}
